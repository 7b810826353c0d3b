/*
 * Wires the HUD addon into the client at start-up. If the voice chat client class can be loaded,
 * it loads the shared config and creates a VoiceHudRenderer. It then registers callbacks that tick
 * VoiceActivityManager while a world is loaded, render the HUD when it is enabled, and notify the
 * manager on disconnect. When the voice chat's main screen finishes initializing, layout fields
 * are read from it by reflection to place a toggle button next to its bottom row. An after-render
 * hook on that screen draws an animated preview tooltip, and the toggle flips and saves the
 * enabled flag that the HUD callback reads every frame.
 */
package de.maxhenkel.voicechat.addon;

import java.lang.reflect.Field;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_8002;
import net.minecraft.class_8685;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Voice HUD - Fabric Client Mod
 * <p>
 * Addon for Simple Voice Chat that renders a voice HUD and adds a HUD toggle
 * button to the Simple Voice Chat menu.
 */
@Environment(EnvType.CLIENT)
public class VoicechatAddon implements ClientModInitializer {

    public static final String MOD_ID = "simple-voice-hud";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Compared by exact runtime class name, so subclasses of that screen or other voice chat
     * screens get no button.
     */
    private static final String SVC_MAIN_SCREEN = "de.maxhenkel.voicechat.gui.VoiceChatScreen";

    // Tooltip demo constants
    private static final int HEAD_SIZE = 16;
    /**
     * Pixel size of the face region read from the skin texture; it is drawn stretched to
     * HEAD_SIZE, a 2x scale.
     */
    private static final int HEAD_SKIN_SIZE = 8;
    private static final int BORDER = 2;
    /**
     * Used both as outer tooltip padding and, halved, as the 2px inset of the head and bar inside
     * the entry.
     */
    private static final int PADDING = 4;
    private static final int CONTENT_HEIGHT = 20;
    private static final int BAR_HEIGHT = 2;

    // SVC voice bar thresholds
    private static final double LOWEST_DB = -127.0;
    /**
     * Turned into bar fractions in drawHudDemoTooltip as 1 + dB / |LOWEST_DB|, so -127 dB maps to
     * 0 and 0 dB maps to 1.
     */
    private static final double YELLOW_DB = -20.0;
    private static final double RED_DB = -6.0;

    // Colors
    private static final int COLOR_GREEN = 0xFF00FF00;
    private static final int COLOR_YELLOW = 0xFFFFFF00;
    private static final int COLOR_RED = 0xFFFF0000;
    private static final int WHITE_BG = 0x40FFFFFF;

    /**
     * Assigned only after the voice chat check passes.
     */
    private VoiceHudRenderer hudRenderer;
    /**
     * Replaced on every init of the voice chat screen; the tooltip hook reads this field, so it
     * refers to the newest button.
     */
    private class_4185 hudToggleButton;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Simple Voice HUD");

        // Returning here skips config loading and every event registration, so none of the
        // callbacks below exist.
        if (!isSimpleVoiceChatLoaded()) {
            LOGGER.warn("Simple Voice Chat not found! This addon requires Simple Voice Chat to work.");
            return;
        }

        // Loaded before any callback is registered so the first HUD frame and the toggle label see
        // the stored enabled flag.
        VoicechatAddonConfig.getInstance().load();

        hudRenderer = new VoiceHudRenderer();

        // Ticks the activity manager once per client tick, but only while client.field_1687 is
        // non-null.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 != null) {
                VoiceActivityManager.getInstance().tick();
            }
        });

        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> {
            // Rendering is skipped when the config disables it, when no renderer exists, or when
            // field_1842 on the options object is true.
            if (VoicechatAddonConfig.getInstance().isEnabled() && hudRenderer != null &&
                    !class_310.method_1551().field_1690.field_1842) {
                hudRenderer.render(guiGraphics);
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            VoiceActivityManager.getInstance().onPlayerDisconnected();
        });

        // Add HUD toggle + tooltip to V-key menu
        ScreenEvents.AFTER_INIT.register((minecraft, screen, scaledWidth, scaledHeight) -> {
            if (!SVC_MAIN_SCREEN.equals(screen.getClass().getName())) {
                return;
            }

            // Missing fields, access problems or type mismatches throw here; they are logged so
            // the screen still opens without the button.
            try {
                addHudButton(screen);
                LOGGER.info("Added Simple Voice HUD toggle to V-menu");
            } catch (Exception e) {
                LOGGER.error("Failed to add HUD toggle button", e);
            }
        });

        LOGGER.info("Simple Voice HUD initialized");
    }

    /**
     * Reads guiLeft, guiTop and ySize from the screen instance, builds the toggle in the bottom
     * row, appends it to the screen's button list and registers the tooltip listener; returns
     * without adding anything if any field is missing.
     */
    private void addHudButton(class_437 screen) throws Exception {
        // Find layout fields via reflection
        Field guiLeftField = findField(screen.getClass(), "guiLeft");
        Field guiTopField = findField(screen.getClass(), "guiTop");
        Field ySizeField = findField(screen.getClass(), "ySize");

        if (guiLeftField == null || guiTopField == null || ySizeField == null) {
            LOGGER.error("Could not find layout fields on VoiceChatScreen");
            return;
        }

        int guiLeft = guiLeftField.getInt(screen);
        int guiTop = guiTopField.getInt(screen);
        int ySize = ySizeField.getInt(screen);

        // Bottom row of the screen: margin 6, then three 20px slots with 2px gaps
        int iconY = guiTop + ySize - 6 - 20;
        // Skips the 6px margin plus three 20px slots each followed by a 2px gap, so the button
        // starts 72px right of guiLeft; e.g. guiLeft 100 gives x 172, and guiTop 40 with ySize 150
        // gives y 164.
        int buttonX = guiLeft + 6 + 20 + 2 + 20 + 2 + 20 + 2;
        int buttonWidth = 54;

        VoicechatAddonConfig config = VoicechatAddonConfig.getInstance();
        boolean enabled = config.isEnabled();

        // The initial label reflects the state when the screen was built; the click handler
        // re-reads the config, so repeated clicks alternate correctly.
        hudToggleButton = class_4185.method_46430(
                class_2561.method_43470(enabled ? translate("simple-voice-hud.toggle.on") : translate("simple-voice-hud.toggle.off")),
                button -> {
                    config.setEnabled(!config.isEnabled());
                    // Saved on each click, so the choice persists without a separate save step.
                    config.save();
                    button.method_25355(class_2561.method_43470(config.isEnabled() ? translate("simple-voice-hud.toggle.on") : translate("simple-voice-hud.toggle.off")));
                }
        ).method_46434(buttonX, iconY, buttonWidth, 20).method_46431();

        Screens.getButtons(screen).add(hudToggleButton);

        // Register afterRender for tooltip (follows mouse)
        ScreenEvents.afterRender(screen).register((renderedScreen, context, mouseX, mouseY, tickDelta) -> {
            if (hudToggleButton != null && hudToggleButton.method_49606()) {
                drawHudDemoTooltip(renderedScreen, context, mouseX, mouseY);
            }
        });
    }

    /**
     * Draws a sample HUD entry with the local player's head, a fixed sample name and an animated
     * level bar; innerWidth is the wider of the description and the entry plus 10px, while
     * innerHeight is fixed at 3+10+2+20+3 = 38.
     */
    private void drawHudDemoTooltip(class_437 screen, class_332 gui, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();

        String desc = translate("simple-voice-hud.tooltip.desc");
        int descWidth = mc.field_1772.method_1727(desc);
        // The entry is at least 60px wide; otherwise it is head width, a 6px gap, the name width
        // and 2px.
        int entryWidth = Math.max(60, HEAD_SIZE + 6 + mc.field_1772.method_1727("tvinch_") + 2);
        int textPadding = 5;
        int innerWidth = Math.max(descWidth, entryWidth) + textPadding * 2;
        int innerHeight = 3 + 10 + 2 + CONTENT_HEIGHT + 3;

        // Position follows mouse cursor
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 3;

        // Clamp to screen edges
        int outerRight = tooltipX + innerWidth + PADDING * 2 + BORDER * 2;
        int outerBottom = tooltipY + innerHeight + PADDING * 2 + BORDER * 2;
        if (outerRight > screen.field_22789) {
            // When the box would pass the right edge, it flips to the left of the cursor with an
            // extra 2px gap.
            tooltipX = mouseX - innerWidth - PADDING * 2 - BORDER * 2 - 2;
        }
        if (outerBottom > screen.field_22790) {
            tooltipY = screen.field_22790 - innerHeight - PADDING * 2 - BORDER * 2;
        }
        // Applied after the bottom clamp, so on a screen shorter than the tooltip the top edge
        // stays visible instead of the bottom.
        if (tooltipY - PADDING * 2 - BORDER * 2 < 0) {
            tooltipY = PADDING * 2 + BORDER * 2;
        }

        // The background is drawn first so the text, entry box, head and bar that follow render
        // over it.
        class_8002.method_47946(gui, tooltipX, tooltipY, innerWidth, innerHeight, null);

        // Draw description
        int textX = tooltipX + textPadding;
        int textY = tooltipY + PADDING;
        gui.method_51433(mc.field_1772, desc, textX, textY, -1, false);

        textY += 11;

        // Draw entry box (border + background)
        int entryX = tooltipX + textPadding;
        int entryY = textY;
        // The outer rectangle grows by BORDER on every side, so the translucent fill shows as a
        // 2px ring around the darker inner fill.
        drawRoundedRect(gui, entryX - BORDER, entryY - BORDER, entryWidth + BORDER * 2, CONTENT_HEIGHT + BORDER * 2, WHITE_BG);
        drawRoundedRect(gui, entryX, entryY, entryWidth, CONTENT_HEIGHT, 0x88000000);

        // Render head
        int headX = entryX + PADDING / 2;
        int headY = entryY + PADDING / 2;
        renderTooltipHead(gui, mc, headX, headY);

        // Draw name
        int nameX = headX + HEAD_SIZE + PADDING;
        // Centers 8px-high text in the 20px row: (20 - 8) / 2 = 6px down.
        int nameY = entryY + (CONTENT_HEIGHT - 8) / 2;
        gui.method_51433(mc.field_1772, "tvinch_", nameX, nameY, -1, false);

        // Voice bar animation — sine wave between 0.2 and 1.0
        long time = System.currentTimeMillis();
        // phase runs from 0 to 1 every 2000 ms, so sin(phase*PI) rises from 0 to 1 at 1000 ms and
        // falls back, giving volume 0.2 at each cycle start and 1.0 midway.
        double phase = (time % 2000) / 2000.0;
        double volume = 0.2 + 0.8 * Math.abs(Math.sin(phase * Math.PI));

        // The bar sits directly under the 20px content area, inside the lower 2px of the entry
        // frame.
        int barY = entryY + CONTENT_HEIGHT;
        int maxBarWidth = entryWidth - PADDING;
        int barWidth = (int) (maxBarWidth * volume);
        int barX = entryX + PADDING / 2;

        // Color thresholds (0.0–1.0 percentages)
        double yellowPerc = 1.0 + (YELLOW_DB / Math.abs(LOWEST_DB)); // ≈ 0.84
        double redPerc = 1.0 + (RED_DB / Math.abs(LOWEST_DB));       // ≈ 0.95

        // Example with entryWidth 60: maxBarWidth is 56, greenWidth is (int)(56*0.8425) = 47, and
        // (int)(56*0.9528) = 53, so yellowWidth is 6 and bars wider than 53px get a red tail.
        int greenWidth = (int) (maxBarWidth * yellowPerc);
        int yellowWidth = (int) (maxBarWidth * redPerc) - greenWidth;

        // Each branch draws only the segments the current width reaches, and the last segment
        // drawn ends at barWidth.
        if (barWidth <= greenWidth) {
            gui.method_25294(barX, barY, barX + barWidth, barY + BAR_HEIGHT, COLOR_GREEN);
        } else if (barWidth <= greenWidth + yellowWidth) {
            gui.method_25294(barX, barY, barX + greenWidth, barY + BAR_HEIGHT, COLOR_GREEN);
            gui.method_25294(barX + greenWidth, barY, barX + barWidth, barY + BAR_HEIGHT, COLOR_YELLOW);
        } else {
            gui.method_25294(barX, barY, barX + greenWidth, barY + BAR_HEIGHT, COLOR_GREEN);
            gui.method_25294(barX + greenWidth, barY, barX + greenWidth + yellowWidth, barY + BAR_HEIGHT, COLOR_YELLOW);
            gui.method_25294(barX + greenWidth + yellowWidth, barY, barX + barWidth, barY + BAR_HEIGHT, COLOR_RED);
        }
    }

    /**
     * Looks up the list entry for the local player's profile id and returns its skin; falls back
     * to class_1068.method_62620() when field_1724 is null or no entry matches.
     */
    private class_8685 getOwnSkin(class_310 mc) {
        if (mc.field_1724 != null) {
            class_640 info = mc.method_1562().method_2871(mc.field_1724.method_7334().getId());
            if (info != null) {
                return info.method_52810();
            }
        }
        return class_1068.method_62620();
    }

    /**
     * Draws the 8x8 face region and then the region at 40,8 over the same spot, each scaled to
     * 16x16 from a 64x64 texture; the second draw covers the first.
     */
    private void renderTooltipHead(class_332 gui, class_310 mc, int x, int y) {
        class_8685 skin = getOwnSkin(mc);
        class_2960 skinTexture = skin.comp_1626();

        try {
            // Render face (8,8 from 64x64 skin)
            gui.method_25302(class_10799.field_56883, skinTexture, x, y, 8.0f, 8.0f, HEAD_SIZE, HEAD_SIZE, HEAD_SKIN_SIZE, HEAD_SKIN_SIZE, 64, 64);
            // Render hat overlay (40,8)
            gui.method_25302(class_10799.field_56883, skinTexture, x, y, 40.0f, 8.0f, HEAD_SIZE, HEAD_SIZE, HEAD_SKIN_SIZE, HEAD_SKIN_SIZE, 64, 64);
        } catch (Exception e) {
            // On any exception, a grey square with the letter t is drawn in place of the head.
            gui.method_25294(x, y, x + HEAD_SIZE, y + HEAD_SIZE, 0xFF555555);
            gui.method_25300(mc.field_1772, "t", x + HEAD_SIZE / 2, y + 4, -1);
        }
    }

    /**
     * Fills a center column and two 1px side strips that are each shortened by 1px top and bottom,
     * leaving the four corner pixels unpainted; the pieces never overlap, so a translucent color
     * blends evenly.
     */
    private void drawRoundedRect(class_332 gui, int x, int y, int width, int height, int color) {
        gui.method_25294(x + 1, y, x + width - 1, y + height, color);
        gui.method_25294(x, y + 1, x + 1, y + height - 1, color);
        gui.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Walks from clazz up the superclass chain, stopping before class_437, and returns the first
     * declared field with that name after making it accessible, or null if none matched.
     */
    private Field findField(Class<?> clazz, String name) {
        Class<?> c = clazz;
        while (c != null && c != class_437.class) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Resolves the key through class_2477.method_10517(); callers wrap the resulting string in
     * literal text components.
     */
    private String translate(String key) {
        return class_2477.method_10517().method_48307(key);
    }

    /**
     * Detects the voice chat mod by whether its ClientManager class can be loaded; Class.forName
     * also initializes that class.
     */
    private boolean isSimpleVoiceChatLoaded() {
        try {
            Class.forName("de.maxhenkel.voicechat.voice.client.ClientManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
