// Stand-in for Minecraft's MinecraftClient (class_310).
package net.minecraft;

public class class_310 {
    /** The world, null while there is none. */
    public class_638 field_1687;
    /** The player, null while there is none. */
    public class_746 field_1724;
    /** The current screen, null while there is none. */
    public class_437 field_1755;
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }
}
