// Stand-in for the voice chat mod's player states: the local player's id and group.
package de.maxhenkel.voicechat.voice.client;

import java.util.UUID;

public class ClientPlayerStateManager {

    private final UUID ownID;
    private UUID groupID;

    public ClientPlayerStateManager(UUID ownID) {
        this.ownID = ownID;
    }

    public UUID getOwnID() {
        return ownID;
    }

    public UUID getGroupID() {
        return groupID;
    }

    public void setGroupID(UUID groupID) {
        this.groupID = groupID;
    }
}
