// Stand-in for Minecraft's SoundInstance (class_1113).
package net.minecraft;

public interface class_1113 {
    /** Stand-in for SoundInstance.AttenuationType. */
    enum class_1114 {
        field_5478
    }
}
