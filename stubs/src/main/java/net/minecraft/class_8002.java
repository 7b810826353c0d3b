// Stand-in for Minecraft's tooltip background: recorded as one call on the draw context.
package net.minecraft;

public class class_8002 {

    public static void method_47946(class_332 context, int x, int y, int width, int height, class_2960 texture) {
        context.record("tooltip", x, y, x + width, y + height, 0, texture == null ? null : texture.toString());
    }
}
