/*
 * Builds a sound instance from a sound event and a volume; VhsSoundMod plays these for its tape
 * loop and warning beep, and replaces them when they stop or the volumes change.
 */
package dev.evrania.vhssound;

import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/** Looping sound that never attenuates, placed relative to the listener at zero offset. */
public class SimpleLoopSound extends class_1102 {
    public SimpleLoopSound(class_3414 event, float volume) {
        super(event, class_3419.field_15256, class_5819.method_43047());
        this.field_5446 = true;
        this.field_5451 = 0;
        // The volume is stored as given, and VhsSoundMod passes fractions, so VOL_TAPE_LOOP=50
        // arrives here as 0.5.
        this.field_5442 = volume;
        this.field_5441 = 1.0f;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.field_5439 = 0;
        this.field_5450 = 0;
        this.field_5449 = 0;
    }
}
