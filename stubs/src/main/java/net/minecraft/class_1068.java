// Stand-in for Minecraft's default skins: the skin is chosen by the player's UUID.
package net.minecraft;

import java.util.UUID;

public class class_1068 {

    private static final String[] SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public static class_8685 method_4648(UUID uuid) {
        return skin(SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)]);
    }

    public static class_8685 method_62620() {
        return skin("steve");
    }

    private static class_8685 skin(String name) {
        return new class_8685(new class_2960("minecraft", "textures/entity/player/wide/" + name + ".png"));
    }
}
