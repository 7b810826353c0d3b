/*
 * Holds one remote speaker's entry for the HUD list. Its identity, name and start time are fixed,
 * while the category and audio level are updated by the activity manager as long as the player
 * keeps talking.
 */
package de.maxhenkel.voicechat.addon;

import java.util.UUID;

public class SpeakingPlayer {

    private final UUID uuid;
    private final String name;
    private final long startTime;
    private String category;
    private double audioLevel;

    public SpeakingPlayer(UUID uuid, String name, long startTime) {
        this.uuid = uuid;
        this.name = name;
        this.startTime = startTime;
        this.category = null;
        // -127 dB is the renderer's lowest level, so no volume bar shows until a real level is
        // set.
        this.audioLevel = -127.0;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getAudioLevel() {
        return audioLevel;
    }

    public void setAudioLevel(double audioLevel) {
        this.audioLevel = audioLevel;
    }
}
