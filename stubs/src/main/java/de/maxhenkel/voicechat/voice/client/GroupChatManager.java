// Stand-in for the voice chat mod's group HUD: the members of the local player's group.
package de.maxhenkel.voicechat.voice.client;

import de.maxhenkel.voicechat.voice.common.ClientGroup;

import java.util.List;
import java.util.UUID;

public class GroupChatManager {

    public static List<UUID> getGroupMembers() {
        ClientPlayerStateManager state = ClientManager.getPlayerStateManager();
        ClientGroup group = state == null || state.getGroupID() == null ? null : ClientManager.getGroupManager().getGroup(state.getGroupID());
        return group == null ? List.of() : group.getMembers();
    }
}
