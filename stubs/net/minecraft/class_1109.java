// Stand-in for Minecraft's PositionedSoundInstance (class_1109).
package net.minecraft;

public class class_1109 extends class_1102 {
    private class_1109(class_3414 event, float volume, float pitch) {
        super(event, class_3419.field_15256, class_5819.method_43047());
        this.field_5442 = volume;
        this.field_5441 = pitch;
    }

    /** A one-shot, non-repeating instance. */
    public static class_1109 method_4757(class_3414 event, float pitch, float volume) {
        // Only volume and pitch are set here; Minecraft's instance also gets attenuation, position
        // and a relative flag.
        return new class_1109(event, volume, pitch);
    }
}
