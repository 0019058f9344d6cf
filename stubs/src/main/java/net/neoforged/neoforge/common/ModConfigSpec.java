// Stand-in for NeoForge 21.1 (config values; a value here is fixed at its default): written from the mod's calls.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class ConfigValue<T> {
        private final T value;

        public ConfigValue(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public IntValue(int value) {
            super(value);
        }
    }
}
