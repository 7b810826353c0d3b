// Stand-in for Minecraft's client level: the players in it.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_638 {

    private final Map<UUID, class_1657> players = new ConcurrentHashMap<>();

    public void addPlayer(class_1657 player) {
        players.put(player.method_5667(), player);
    }

    public class_1657 method_18470(UUID uuid) {
        return players.get(uuid);
    }
}
