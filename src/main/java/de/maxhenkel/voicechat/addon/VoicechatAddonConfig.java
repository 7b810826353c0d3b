/*
 * Holds the addon's settings in a single eagerly created instance backed by a properties file in
 * the Fabric config directory. load() reads every key, using the same defaults as the field
 * initializers for missing keys, or writes a new file when none exists. save() writes all current
 * values back. Only enabled can be changed from code, through setEnabled, and the change reaches
 * disk only when save() is called afterwards.
 */
package de.maxhenkel.voicechat.addon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public class VoicechatAddonConfig {

    private static final VoicechatAddonConfig INSTANCE = new VoicechatAddonConfig();

    /**
     * Resolved once, when the class is loaded.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("simple-voice-hud.properties");

    // HUD Position
    private boolean enabled = true;
    private String position = "TOP_LEFT";
    private int offsetX = 5;
    private int offsetY = 5;
    private int spacing = 2;
    private float scale = 1.0f;

    // Appearance
    private float backgroundAlpha = 0.6f;
    private int maxPlayers = 5;

    // Animation
    private boolean animations = true;
    private int fadeOutTicks = 10;

    private VoicechatAddonConfig() {
    }

    public static VoicechatAddonConfig getInstance() {
        return INSTANCE;
    }

    public void load() {
        // When the file is missing, save() writes the current values, still the initializer
        // defaults on first load, to create it.
        if (Files.exists(CONFIG_PATH)) {
            try (InputStream in = Files.newInputStream(CONFIG_PATH)) {
                Properties props = new Properties();
                props.load(in);

                // Any value other than "true", ignoring case, reads as false. If a later number
                // fails to parse, keys read before it keep their new values, later ones keep what
                // they held before, and the error is only logged.
                this.enabled = Boolean.parseBoolean(props.getProperty("enabled", "true"));
                this.position = props.getProperty("position", "TOP_LEFT");
                this.offsetX = Integer.parseInt(props.getProperty("offset_x", "5"));
                this.offsetY = Integer.parseInt(props.getProperty("offset_y", "5"));
                this.spacing = Integer.parseInt(props.getProperty("spacing", "2"));
                this.scale = Float.parseFloat(props.getProperty("scale", "1.0"));
                this.backgroundAlpha = Float.parseFloat(props.getProperty("background_alpha", "0.6"));
                this.maxPlayers = Integer.parseInt(props.getProperty("max_players", "5"));
                this.animations = Boolean.parseBoolean(props.getProperty("animations", "true"));
                this.fadeOutTicks = Integer.parseInt(props.getProperty("fade_out_ticks", "10"));
            } catch (IOException | NumberFormatException e) {
                VoicechatAddon.LOGGER.error("Failed to load config", e);
            }
        } else {
            // Create default config
            save();
        }
    }

    public void save() {
        Properties props = new Properties();
        props.setProperty("enabled", String.valueOf(enabled));
        props.setProperty("position", position);
        props.setProperty("offset_x", String.valueOf(offsetX));
        props.setProperty("offset_y", String.valueOf(offsetY));
        props.setProperty("spacing", String.valueOf(spacing));
        props.setProperty("scale", String.valueOf(scale));
        props.setProperty("background_alpha", String.valueOf(backgroundAlpha));
        props.setProperty("max_players", String.valueOf(maxPlayers));
        props.setProperty("animations", String.valueOf(animations));
        props.setProperty("fade_out_ticks", String.valueOf(fadeOutTicks));

        // Overwrites any existing file; failures are logged, not thrown, so callers such as the
        // toggle button carry on with the in-memory value.
        try (OutputStream out = Files.newOutputStream(CONFIG_PATH)) {
            props.store(out, "Simple Voice HUD Config");
        } catch (IOException e) {
            VoicechatAddon.LOGGER.error("Failed to save config", e);
        }
    }

    // Getters

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes the in-memory value only; persisting it needs a following save().
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPosition() {
        return position;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getSpacing() {
        return spacing;
    }

    public float getScale() {
        return scale;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public boolean isAnimations() {
        return animations;
    }

    public int getFadeOutTicks() {
        return fadeOutTicks;
    }

}
