// Stand-in for the voice chat mod's client: the three group HUD entries of its client config.
package de.maxhenkel.voicechat;

public class VoicechatClient {

    public static final ClientConfig CLIENT_CONFIG = new ClientConfig();

    public static class ClientConfig {
        public final ConfigEntry<Integer> groupPlayerIconPosX = new ConfigEntry<>(4);
        public final ConfigEntry<Double> groupHudIconScale = new ConfigEntry<>(2D);
        public final ConfigEntry<GroupPlayerIconOrientation> groupPlayerIconOrientation = new ConfigEntry<>(GroupPlayerIconOrientation.VERTICAL);
    }

    public static class ConfigEntry<T> {

        private T value;

        ConfigEntry(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public enum GroupPlayerIconOrientation {
        VERTICAL, HORIZONTAL
    }
}
