// Stand-in for Fabric API's screen events: one AFTER_INIT, and an afterRender event for each screen.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenEvents {

    public static final Event<AfterInit> AFTER_INIT = new Event<>(handlers -> (client, screen, scaledWidth, scaledHeight) ->
            handlers.forEach(handler -> handler.afterInit(client, screen, scaledWidth, scaledHeight)));

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /**
     * Handlers stay for the screen's lifetime here; Fabric API replaces a screen's events each
     * time the screen is initialised.
     */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, key -> new Event<>(handlers -> (rendered, context, mouseX, mouseY, tickDelta) ->
                handlers.forEach(handler -> handler.afterRender(rendered, context, mouseX, mouseY, tickDelta))));
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta);
    }
}
