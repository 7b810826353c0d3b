// Stand-in for the voice chat mod's known groups.
package de.maxhenkel.voicechat.voice.client;

import de.maxhenkel.voicechat.voice.common.ClientGroup;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientGroupManager {

    private final Map<UUID, ClientGroup> groups = new ConcurrentHashMap<>();

    public ClientGroup getGroup(UUID id) {
        return groups.get(id);
    }

    public void addGroup(ClientGroup group) {
        groups.put(group.getId(), group);
    }
}
