// Stand-in for the voice chat mod's group as the client sees it.
package de.maxhenkel.voicechat.voice.common;

import de.maxhenkel.voicechat.api.Group;

import java.util.List;
import java.util.UUID;

public class ClientGroup {

    private final UUID id;
    private final Group.Type type;
    private final List<UUID> members;

    public ClientGroup(UUID id, Group.Type type, List<UUID> members) {
        this.id = id;
        this.type = type;
        this.members = members;
    }

    public UUID getId() {
        return id;
    }

    public Group.Type getType() {
        return type;
    }

    public List<UUID> getMembers() {
        return members;
    }
}
