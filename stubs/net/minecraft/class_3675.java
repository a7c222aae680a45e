// Stand-in for Minecraft's InputUtil (class_3675).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    /** Stand-in only: the GLFW key codes the stand-in client holds down. */
    public static final Set<Integer> HELD = new HashSet<>();

    /** Is the key held. */
    public static boolean method_15987(long window, int key) {
        // The window is ignored here; Minecraft asks GLFW about the given window.
        return HELD.contains(key);
    }
}
