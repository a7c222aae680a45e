// Stand-in for Minecraft's SoundManager (class_1144): plays nothing audible, writes a line for each play and stop.
package net.minecraft;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class class_1144 {
    private final long startNanos = System.nanoTime();
    private final Set<class_1113> looping = new HashSet<>();

    /** Play. */
    public void method_4873(class_1113 sound) {
        class_1102 s = (class_1102) sound;
        if (s.field_5446) looping.add(sound);
        print("play " + s.event.method_14833() + " volume=" + s.field_5442 + " pitch=" + s.field_5441
                + (s.field_5446 ? " loop" : ""));
    }

    /** Stop. */
    public void method_4870(class_1113 sound) {
        looping.remove(sound);
        print("stop " + ((class_1102) sound).event.method_14833());
    }

    /** Is playing: true for a looping instance from play until stop or stop-all. */
    public boolean method_4877(class_1113 sound) {
        // One-shots never count as playing here, unlike in Minecraft.
        return looping.contains(sound);
    }

    /** Stop all. */
    public void method_4881() {
        looping.clear();
    }

    private void print(String line) {
        System.out.println(String.format(Locale.ROOT, "%.2f ", (System.nanoTime() - startNanos) / 1e9) + line);
    }
}
