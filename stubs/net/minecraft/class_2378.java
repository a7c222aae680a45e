// Stand-in for Minecraft's Registry (class_2378).
package net.minecraft;

public interface class_2378<T> {
    /** The entry registered under the id, or null. */
    T method_10223(class_2960 id);

    /** Stand-in only: keeps the entry under the id. */
    void add(class_2960 id, T entry);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }
}
