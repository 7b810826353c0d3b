/*
 * Draws the speaking-players list from the activity manager as a stack of boxes in a configurable
 * screen corner. render copies the list, caps it at the configured maximum, and measures every
 * entry width and the total height. It then picks a base position and draws each entry top to
 * bottom inside a scaled matrix that it pops at the end. Each entry is a background box with the
 * player's head, name and optional category, plus a coloured volume bar underneath. Left-aligned
 * layouts are shifted right past the group member icons, whose size is estimated from settings
 * read reflectively from the voice chat client.
 */
package de.maxhenkel.voicechat.addon;

import de.maxhenkel.voicechat.voice.client.ClientManager;
import de.maxhenkel.voicechat.voice.client.ClientPlayerStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_8685;

public class VoiceHudRenderer {

    /**
     * The head is drawn at 16 px from an 8 px skin region, so each skin texel becomes two screen
     * pixels.
     */
    private static final int HEAD_SIZE = 16;
    private static final int HEAD_SKIN_SIZE = 8;
    private static final int PADDING = 4;
    private static final int BORDER = 2;
    private static final int MIN_ENTRY_WIDTH = 60;
    /**
     * Each entry is a 20 px content box followed by the 2 px volume bar, 22 px in all.
     */
    private static final int CONTENT_HEIGHT = 20;
    private static final int BAR_HEIGHT = 2;
    private static final int ELEMENT_HEIGHT = CONTENT_HEIGHT + BAR_HEIGHT;
    /**
     * Levels in dB between -127 and 0 map linearly onto the bar width. -20 marks where green turns
     * yellow, and -6 where yellow turns red.
     */
    private static final double LOWEST_DB = -127.0;
    private static final double YELLOW_DB = -20.0;
    private static final double RED_DB = -6.0;
    private static final int COLOR_GREEN = 0xFF00FF00;
    private static final int COLOR_YELLOW = 0xFFFFFF00;
    private static final int COLOR_RED = 0xFFFF0000;
    private static final int COLOR_CATEGORY = 0xFFAAAAAA;

    private final class_310 minecraft;

    public VoiceHudRenderer() {
        this.minecraft = class_310.method_1551();
    }

    public void render(class_332 guiGraphics) {
        VoicechatAddonConfig config = VoicechatAddonConfig.getInstance();
        if (!config.isEnabled()) {
            return;
        }

        VoiceActivityManager manager = VoiceActivityManager.getInstance();
        List<SpeakingPlayer> players = new ArrayList<>(manager.getSpeakingPlayers());

        // A maximum of zero or below, or an empty list, draws nothing and leaves the matrix stack
        // untouched.
        int maxDisplay = Math.min(players.size(), config.getMaxPlayers());
        if (maxDisplay <= 0) {
            return;
        }

        guiGraphics.method_51448().pushMatrix();
        float scale = config.getScale();
        // Everything drawn until popMatrix, including the computed positions, is multiplied by
        // this scale, so the corners are placed in the screen size divided by it.
        guiGraphics.method_51448().scale(scale, scale);

        // Screen size in the scaled space; for example, a 960 px wide screen at scale 2 gives 480.
        int screenWidth = (int) (minecraft.method_22683().method_4486() / scale);
        int screenHeight = (int) (minecraft.method_22683().method_4502() / scale);

        // Added to X for left-aligned positions, so entries start to the right of the group member
        // icons. It is measured on the screen, so it is divided by the scale too.
        int groupHudOffset = (int) (calculateGroupHudOffset() / scale);

        // Entries are 22 px tall, with spacing only between them: three entries at spacing 2 give
        // 3 × 22 + 2 × 2 = 70.
        int totalHeight = 0;
        int[] entryWidths = new int[maxDisplay];
        for (int i = 0; i < maxDisplay; i++) {
            entryWidths[i] = getEntryWidth(players.get(i));
            totalHeight += ELEMENT_HEIGHT;
            if (i < maxDisplay - 1) {
                totalHeight += config.getSpacing();
            }
        }

        int baseX = calculateBaseX(screenWidth, config, entryWidths, groupHudOffset);
        int baseY = calculateBaseY(screenHeight, config, totalHeight);

        int currentY = baseY;
        for (int i = 0; i < maxDisplay; i++) {
            SpeakingPlayer player = players.get(i);
            renderPlayerEntry(guiGraphics, player, baseX, currentY, entryWidths[i], config);
            currentY += ELEMENT_HEIGHT + config.getSpacing();
        }

        guiGraphics.method_51448().popMatrix();
    }

    /**
     * Returns the unscaled X just right of the group member icons, plus padding. It returns 0 when
     * there is no group, no members, or any lookup fails.
     */
    private int calculateGroupHudOffset() {
        try {
            ClientPlayerStateManager stateManager = ClientManager.getPlayerStateManager();
            if (stateManager == null) {
                return 0;
            }

            UUID groupId = stateManager.getGroupID();
            if (groupId == null) {
                return 0;
            }

            List<?> members = getGroupMembers();
            int count = members.size();
            if (count <= 0) {
                return 0;
            }

            int posX = 4;
            float iconScale = 2.0f;
            boolean horizontal = false;

            // Group HUD layout settings are read reflectively from the voice chat client config
            try {
                Object clientConfig = Class.forName("de.maxhenkel.voicechat.VoicechatClient")
                    .getField("CLIENT_CONFIG").get(null);
                if (clientConfig != null) {
                    posX = getIntConfigValue(clientConfig, "groupPlayerIconPosX", 4);
                    iconScale = getDoubleConfigValue(clientConfig, "groupHudIconScale", 2.0f);
                    horizontal = getEnumConfigValue(clientConfig, "groupPlayerIconOrientation", "HORIZONTAL");
                }
            } catch (Exception ignored) {
            }

            // Icons are taken as 10 px wide with an 11 px step before scaling. Horizontally, 3
            // members at scale 2 give (2 × 11 + 10) × 2 = 64 px; vertically only one icon counts,
            // giving 20 px.
            int iconSize = 10;
            int iconSpacing = 11;

            int groupWidth;
            if (horizontal) {
                groupWidth = (int) ((count - 1) * iconSpacing * iconScale + iconSize * iconScale);
            } else {
                groupWidth = (int) (iconSize * iconScale);
            }

            int screenWidth = minecraft.method_22683().method_4486();
            int groupRight;
            // A negative X counts from the right screen edge. With posX 4 and a width of 64, the
            // result is 4 + 64 + 4 padding = 72.
            if (posX < 0) {
                groupRight = screenWidth + posX + groupWidth;
            } else {
                groupRight = posX + groupWidth;
            }

            return groupRight + PADDING;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Any failure in the reflective call yields an empty list, which makes the offset 0.
     */
    private List<?> getGroupMembers() {
        try {
            Class<?> clazz = Class.forName("de.maxhenkel.voicechat.voice.client.GroupChatManager");
            return (List<?>) clazz.getMethod("getGroupMembers").invoke(null);
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * Each setting is a field on the config object that holds an entry with a no-argument get(). A
     * missing field, a missing method or a wrong type returns the default.
     */
    private int getIntConfigValue(Object config, String fieldName, int defaultVal) {
        try {
            Object entry = config.getClass().getField(fieldName).get(config);
            return (Integer) entry.getClass().getMethod("get").invoke(entry);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    private float getDoubleConfigValue(Object config, String fieldName, float defaultVal) {
        try {
            Object entry = config.getClass().getField(fieldName).get(config);
            return ((Number) entry.getClass().getMethod("get").invoke(entry)).floatValue();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Compares the enum's string form, so it is true only for an exact match and false on any
     * failure.
     */
    private boolean getEnumConfigValue(Object config, String fieldName, String compareValue) {
        try {
            Object entry = config.getClass().getField(fieldName).get(config);
            Object value = entry.getClass().getMethod("get").invoke(entry);
            return compareValue.equals(value.toString());
        } catch (Exception e) {
            return false;
        }
    }

    private int calculateBaseX(int screenWidth, VoicechatAddonConfig config, int[] entryWidths, int groupHudOffset) {
        int offsetX = config.getOffsetX();
        String position = config.getPosition();

        int maxWidth = 0;
        for (int w : entryWidths) {
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        // Right-aligned positions use the widest entry, so all entries share one left edge. Any
        // other position string is left-aligned and starts after the group member icons.
        return switch (position) {
            case "TOP_RIGHT", "BOTTOM_RIGHT" -> screenWidth - offsetX - maxWidth;
            default -> offsetX + groupHudOffset;
        };
    }

    private int calculateBaseY(int screenHeight, VoicechatAddonConfig config, int totalHeight) {
        int offsetY = config.getOffsetY();
        String position = config.getPosition();

        return switch (position) {
            case "BOTTOM_LEFT", "BOTTOM_RIGHT" -> screenHeight - offsetY - totalHeight;
            default -> offsetY;
        };
    }

    /**
     * Width covers the border, head, padding and the longer of name and category, plus the closing
     * border, with a 60 px minimum. A 50 px name gives 2 + 16 + 4 + 50 + 2 = 74, while a name
     * under 36 px stays at 60.
     */
    private int getEntryWidth(SpeakingPlayer player) {
        int textWidth = minecraft.field_1772.method_1727(player.getName());
        int contentWidth = BORDER + HEAD_SIZE + PADDING + textWidth;
        int width = Math.max(MIN_ENTRY_WIDTH, contentWidth + BORDER);

        if (player.getCategory() != null) {
            int catWidth = minecraft.field_1772.method_1727(player.getCategory());
            int catContentWidth = BORDER + HEAD_SIZE + PADDING + catWidth;
            width = Math.max(width, catContentWidth + BORDER);
        }

        return width;
    }

    private void renderPlayerEntry(class_332 guiGraphics, SpeakingPlayer player, int x, int y, int entryWidth, VoicechatAddonConfig config) {
        // Only the alpha byte is set, so the background is black; an alpha of 0.5 gives (int)
        // 127.5 = 127, that is 0x7F000000.
        int bgColor = (int) (config.getBackgroundAlpha() * 255) << 24;

        drawRoundedRect(guiGraphics, x, y, entryWidth, CONTENT_HEIGHT, bgColor);

        // The head is drawn only while the speaker is present in the current level; the name is
        // drawn either way.
        class_1657 playerEntity = minecraft.field_1687 != null ? minecraft.field_1687.method_18470(player.getUuid()) : null;
        if (playerEntity != null) {
            renderPlayerHead(guiGraphics, playerEntity, x + BORDER, y + BORDER);
        }

        int textX = x + BORDER + HEAD_SIZE + PADDING;
        // With a category, the two lines sit 9 px apart starting at y + 3; a lone name is placed
        // at y + 6 in the 20 px box.
        if (player.getCategory() != null) {
            int nameY = y + BORDER + 1;
            guiGraphics.method_51433(minecraft.field_1772, player.getName(), textX, nameY, 0xFFFFFFFF, false);
            guiGraphics.method_51433(minecraft.field_1772, player.getCategory(), textX, nameY + 9, COLOR_CATEGORY, false);
        } else {
            int nameY = y + 6;
            guiGraphics.method_51433(minecraft.field_1772, player.getName(), textX, nameY, 0xFFFFFFFF, false);
        }

        renderVolumeBar(guiGraphics, player, x, y, entryWidth);
    }

    private void renderVolumeBar(class_332 guiGraphics, SpeakingPlayer player, int x, int y, int entryWidth) {
        double db = player.getAudioLevel();
        if (db <= LOWEST_DB) {
            return;
        }

        // For example, -20 dB gives 107 / 127 ≈ 0.84 of the bar, and clamping keeps levels above 0
        // dB at full width.
        double normalized = (db - LOWEST_DB) / (0.0 - LOWEST_DB);
        if (normalized < 0) {
            normalized = 0;
        }
        if (normalized > 1) {
            normalized = 1;
        }

        int barY = y + CONTENT_HEIGHT;
        // The bar spans the box minus both borders: 56 px in a 60 px entry.
        int maxBarWidth = entryWidth - BORDER * 2;
        int barWidth = (int) (maxBarWidth * normalized);
        if (barWidth <= 0) {
            return;
        }

        double yellowPerc = (YELLOW_DB - LOWEST_DB) / (0.0 - LOWEST_DB);
        double redPerc = (RED_DB - LOWEST_DB) / (0.0 - LOWEST_DB);
        // Band widths depend on the entry width, not the level. In 56 px, green is (int) 47.2 = 47
        // and yellow is (int) 53.4 − 47 = 6, leaving red the last 3 px.
        int greenWidth = (int) (maxBarWidth * yellowPerc);
        int yellowWidth = (int) (maxBarWidth * redPerc) - greenWidth;

        int barX = x + BORDER;
        // Only the segments the current width reaches are filled, each starting where the previous
        // band ends.
        if (barWidth <= greenWidth) {
            guiGraphics.method_25294(barX, barY, barX + barWidth, barY + BAR_HEIGHT, COLOR_GREEN);
        } else if (barWidth <= greenWidth + yellowWidth) {
            guiGraphics.method_25294(barX, barY, barX + greenWidth, barY + BAR_HEIGHT, COLOR_GREEN);
            guiGraphics.method_25294(barX + greenWidth, barY, barX + barWidth, barY + BAR_HEIGHT, COLOR_YELLOW);
        } else {
            guiGraphics.method_25294(barX, barY, barX + greenWidth, barY + BAR_HEIGHT, COLOR_GREEN);
            guiGraphics.method_25294(barX + greenWidth, barY, barX + greenWidth + yellowWidth, barY + BAR_HEIGHT, COLOR_YELLOW);
            guiGraphics.method_25294(barX + greenWidth + yellowWidth, barY, barX + barWidth, barY + BAR_HEIGHT, COLOR_RED);
        }
    }

    /**
     * Three fills leave each corner pixel unpainted: a full-height middle column plus one-pixel
     * side columns trimmed by a pixel at top and bottom.
     */
    private void drawRoundedRect(class_332 guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.method_25294(x + 1, y, x + width - 1, y + height, color);
        guiGraphics.method_25294(x, y + 1, x + 1, y + height - 1, color);
        guiGraphics.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private void renderPlayerHead(class_332 guiGraphics, class_1657 player, int x, int y) {
        class_8685 skin = getSkin(player.method_5667());
        class_2960 texture = skin.comp_1626();

        try {
            // Both calls sample 8 × 8 regions of a 64 × 64 skin, at u 8 and u 40, and scale them
            // to 16 px; the second is drawn on top of the first.
            guiGraphics.method_25302(class_10799.field_56883, texture, x, y, 8.0f, 8.0f, HEAD_SIZE, HEAD_SIZE, HEAD_SKIN_SIZE, HEAD_SKIN_SIZE, 64, 64);
            guiGraphics.method_25302(class_10799.field_56883, texture, x, y, 40.0f, 8.0f, HEAD_SIZE, HEAD_SIZE, HEAD_SKIN_SIZE, HEAD_SKIN_SIZE, 64, 64);
        } catch (Exception e) {
            guiGraphics.method_25294(x, y, x + HEAD_SIZE, y + HEAD_SIZE, 0xFF555555);
            String letter = player.method_5477().getString().substring(0, 1).toLowerCase();
            guiGraphics.method_25300(minecraft.field_1772, letter, x + HEAD_SIZE / 2, y + 4, 0xFFFFFFFF);
        }
    }

    /**
     * Uses the skin from the connection's player info for this UUID when available, otherwise a
     * default skin chosen from the UUID.
     */
    private class_8685 getSkin(UUID uuid) {
        if (minecraft.method_1562() != null) {
            class_640 playerInfo = minecraft.method_1562().method_2871(uuid);
            if (playerInfo != null) {
                return playerInfo.method_52810();
            }
        }
        return class_1068.method_4648(uuid);
    }
}
