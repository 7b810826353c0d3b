// Stand-in for Fabric API's screen helpers: each screen's live list of buttons.
package net.fabricmc.fabric.api.client.screen.v1;

import net.minecraft.class_4185;
import net.minecraft.class_437;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Screens {

    private static final Map<class_437, List<class_4185>> BUTTONS = new WeakHashMap<>();

    public static List<class_4185> getButtons(class_437 screen) {
        return BUTTONS.computeIfAbsent(screen, key -> new ArrayList<>());
    }
}
