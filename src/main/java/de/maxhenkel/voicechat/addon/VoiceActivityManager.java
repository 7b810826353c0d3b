/*
 * Tracks which other players are speaking, as a newest-first list that the HUD renderer reads.
 * onAudioUpdate compares the talk cache with the last state stored per UUID: it adds a player on
 * the silent-to-talking edge and removes them on the reverse edge. tick, called separately,
 * refreshes audio levels and drops anyone the talk cache no longer reports as talking. Both paths
 * wipe the list and the stored states when there is no level or voice client, or when the local
 * player is in an isolated group.
 */
package de.maxhenkel.voicechat.addon;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.voice.client.ClientGroupManager;
import de.maxhenkel.voicechat.voice.client.ClientManager;
import de.maxhenkel.voicechat.voice.client.ClientPlayerStateManager;
import de.maxhenkel.voicechat.voice.client.ClientVoicechat;
import de.maxhenkel.voicechat.voice.client.TalkCache;
import de.maxhenkel.voicechat.voice.common.ClientGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_638;

public class VoiceActivityManager {

    private static final VoiceActivityManager INSTANCE = new VoiceActivityManager();

    /**
     * Newest speaker first. Being copy-on-write, the loops here walk a snapshot while other calls
     * add or remove entries.
     */
    private final List<SpeakingPlayer> speakingPlayers;
    /**
     * Last talking state seen per UUID. A missing key counts as not talking, so a first report of
     * talking also adds the player.
     */
    private final Map<UUID, Boolean> previousTalkingState;

    private VoiceActivityManager() {
        this.speakingPlayers = new CopyOnWriteArrayList<>();
        this.previousTalkingState = new HashMap<>();
    }

    public static VoiceActivityManager getInstance() {
        return INSTANCE;
    }

    public void onAudioUpdate(UUID playerId, String category) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            clearAll();
            return;
        }

        ClientVoicechat client = ClientManager.getClient();
        ClientPlayerStateManager stateManager = ClientManager.getPlayerStateManager();

        if (client == null || stateManager == null) {
            clearAll();
            return;
        }

        if (stateManager.getGroupID() != null) {
            if (isInIsolatedGroup()) {
                clearAll();
                return;
            }
        }

        // The local player is never listed and is left out of the stored states too.
        UUID ownId = stateManager.getOwnID();
        if (playerId.equals(ownId)) {
            return;
        }

        // Players not present in the current level are ignored without touching their stored
        // state, so a later update is judged against the older value.
        class_1657 player = level.method_18470(playerId);
        if (player == null) {
            return;
        }

        TalkCache talkCache = client.getTalkCache();
        if (talkCache == null) {
            return;
        }

        boolean isTalking = talkCache.isTalking(playerId);
        Boolean wasTalking = previousTalkingState.get(playerId);

        // Edge detection: a stored false or absent state with isTalking true adds the entry, and a
        // stored true with isTalking false removes it. Unchanged states fall through to the level
        // refresh.
        if (isTalking && !Boolean.TRUE.equals(wasTalking)) {
            addSpeakingPlayer(playerId, player.method_5477().getString(), category);
        } else if (!isTalking && Boolean.TRUE.equals(wasTalking)) {
            removeSpeakingPlayer(playerId);
        }

        if (isTalking) {
            SpeakingPlayer sp = findSpeakingPlayer(playerId);
            if (sp != null) {
                // A null category leaves the last known one in place.
                if (category != null) {
                    sp.setCategory(category);
                }
                sp.setAudioLevel(talkCache.getPlayerAudioLevel(playerId));
            }
        }

        previousTalkingState.put(playerId, isTalking);
    }

    /**
     * Lets speakers stop showing even when no further audio update arrives for them. It never adds
     * entries; it only refreshes or prunes ones already listed.
     */
    public void tick() {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            clearAll();
            return;
        }

        ClientPlayerStateManager stateManager = ClientManager.getPlayerStateManager();
        if (stateManager == null) {
            clearAll();
            return;
        }

        if (stateManager.getGroupID() != null) {
            if (isInIsolatedGroup()) {
                clearAll();
                return;
            }
        }

        ClientVoicechat client = ClientManager.getClient();
        if (client == null) {
            clearAll();
            return;
        }

        TalkCache talkCache = client.getTalkCache();
        if (talkCache == null) {
            // A missing talk cache skips this round but keeps the list, unlike the earlier checks.
            return;
        }

        Set<UUID> currentlyTalking = new HashSet<>();
        for (SpeakingPlayer sp : speakingPlayers) {
            boolean isStillTalking = talkCache.isTalking(sp.getUuid());
            if (isStillTalking) {
                currentlyTalking.add(sp.getUuid());
                sp.setAudioLevel(talkCache.getPlayerAudioLevel(sp.getUuid()));
            }
        }

        // Pruning also forgets the stored state, so the player's next talking report counts as a
        // new start and gets a fresh start time.
        speakingPlayers.removeIf(speakingPlayer -> {
            boolean shouldRemove = !currentlyTalking.contains(speakingPlayer.getUuid());
            if (shouldRemove) {
                previousTalkingState.remove(speakingPlayer.getUuid());
            }
            return shouldRemove;
        });
    }

    /**
     * True only when every lookup succeeds and the current group's type is ISOLATED. Any missing
     * piece counts as not isolated, so the list stays active.
     */
    private boolean isInIsolatedGroup() {
        ClientPlayerStateManager stateManager = ClientManager.getPlayerStateManager();
        if (stateManager == null) {
            return false;
        }

        UUID groupId = stateManager.getGroupID();
        if (groupId == null) {
            return false;
        }

        ClientGroupManager groupManager = ClientManager.getGroupManager();
        if (groupManager == null) {
            return false;
        }

        ClientGroup group = groupManager.getGroup(groupId);
        if (group == null) {
            return false;
        }

        return group.getType() == Group.Type.ISOLATED;
    }

    /**
     * Ignores a UUID that is already listed, which keeps its original start time. New entries go
     * to index 0, so the most recent speaker is shown first.
     */
    private void addSpeakingPlayer(UUID uuid, String name, String category) {
        for (SpeakingPlayer sp : speakingPlayers) {
            if (sp.getUuid().equals(uuid)) {
                return;
            }
        }

        SpeakingPlayer sp = new SpeakingPlayer(uuid, name, System.currentTimeMillis());
        if (category != null) {
            sp.setCategory(category);
        }
        speakingPlayers.add(0, sp);
    }

    private void removeSpeakingPlayer(UUID uuid) {
        speakingPlayers.removeIf(sp -> sp.getUuid().equals(uuid));
    }

    private SpeakingPlayer findSpeakingPlayer(UUID uuid) {
        for (SpeakingPlayer sp : speakingPlayers) {
            if (sp.getUuid().equals(uuid)) {
                return sp;
            }
        }
        return null;
    }

    public void clearAll() {
        speakingPlayers.clear();
        previousTalkingState.clear();
    }

    public List<SpeakingPlayer> getSpeakingPlayers() {
        return Collections.unmodifiableList(speakingPlayers);
    }

    public void onPlayerDisconnected() {
        clearAll();
    }
}
