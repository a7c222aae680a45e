// Stand-in for Minecraft's Registries (class_7923).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7923 {
    /** The sound event registry. */
    public static final class_2378<class_3414> field_41172 = new class_2378<>() {
        // Keyed by the id's text, since this id class defines no equals or hashCode.
        private final Map<String, class_3414> entries = new HashMap<>();

        @Override
        public class_3414 method_10223(class_2960 id) {
            return entries.get(id.toString());
        }

        @Override
        public void add(class_2960 id, class_3414 entry) {
            entries.put(id.toString(), entry);
        }
    };
}
