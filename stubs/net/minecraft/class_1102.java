// Stand-in for Minecraft's AbstractSoundInstance (class_1102).
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    final class_3414 event;
    protected boolean field_5446;
    protected int field_5451;
    protected float field_5442;
    protected float field_5441;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;

    /**
     * Category and random are dropped here, unlike Minecraft, which stores both.
     */
    protected class_1102(class_3414 event, class_3419 category, class_5819 random) {
        this.event = event;
    }
}
