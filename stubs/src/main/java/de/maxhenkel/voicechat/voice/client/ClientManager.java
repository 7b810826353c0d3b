// Stand-in for the voice chat mod's client manager: the voice connection of the current world.
package de.maxhenkel.voicechat.voice.client;

import java.util.UUID;

public class ClientManager {

    private static ClientVoicechat client;
    private static ClientPlayerStateManager playerStateManager;
    private static ClientGroupManager groupManager;

    public static ClientVoicechat getClient() {
        return client;
    }

    public static ClientPlayerStateManager getPlayerStateManager() {
        return playerStateManager;
    }

    public static ClientGroupManager getGroupManager() {
        return groupManager;
    }

    /** The local player connects to voice chat; a null id disconnects. */
    public static void connect(UUID ownId) {
        client = ownId == null ? null : new ClientVoicechat();
        playerStateManager = ownId == null ? null : new ClientPlayerStateManager(ownId);
        groupManager = ownId == null ? null : new ClientGroupManager();
    }
}
