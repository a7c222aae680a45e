// Stand-in for Minecraft's Window (class_1041).
package net.minecraft;

public final class class_1041 {
    /** The window's handle. */
    public long method_4490() {
        // Always 1 here; Minecraft returns the GLFW window's handle.
        return 1L;
    }
}
