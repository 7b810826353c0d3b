// Stand-in for Minecraft's player list entry: a player without a custom skin wears the default one.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {

    private final class_8685 skin;

    public class_640(GameProfile profile) {
        this.skin = class_1068.method_4648(profile.getId());
    }

    public class_8685 method_52810() {
        return skin;
    }
}
