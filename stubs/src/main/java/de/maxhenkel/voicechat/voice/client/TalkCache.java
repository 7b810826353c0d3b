// Stand-in for the voice chat mod's talk cache: who sent audio lately, and how loud.
package de.maxhenkel.voicechat.voice.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TalkCache {

    private static final long TIMEOUT_MS = 250;
    private static final double SILENT_DB = -127D;

    private final Map<UUID, Long> lastPacket = new ConcurrentHashMap<>();
    private final Map<UUID, Double> levels = new ConcurrentHashMap<>();

    public void updateLevel(UUID player, String category, boolean whispering, short[] rawAudio) {
        int peak = 0;
        for (short sample : rawAudio) {
            peak = Math.max(peak, Math.abs(sample));
        }
        levels.put(player, peak == 0 ? SILENT_DB : Math.max(SILENT_DB, 20 * Math.log10(peak / 32767D)));
        lastPacket.put(player, System.currentTimeMillis());
    }

    public boolean isTalking(UUID player) {
        Long last = lastPacket.get(player);
        return last != null && System.currentTimeMillis() - last < TIMEOUT_MS;
    }

    public double getPlayerAudioLevel(UUID player) {
        return levels.getOrDefault(player, SILENT_DB);
    }
}
