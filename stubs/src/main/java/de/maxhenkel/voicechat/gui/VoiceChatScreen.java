// Stand-in for the voice chat mod's menu: a panel centred in the window.
package de.maxhenkel.voicechat.gui;

import net.minecraft.class_437;

public class VoiceChatScreen extends class_437 {

    private static final int X_SIZE = 200;

    private final int guiLeft;
    private final int guiTop;
    private final int ySize = 80;

    public VoiceChatScreen(int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        this.guiLeft = (width - X_SIZE) / 2;
        this.guiTop = (height - ySize) / 2;
    }
}
