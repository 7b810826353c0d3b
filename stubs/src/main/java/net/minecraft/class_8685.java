// Stand-in for Minecraft's skin textures: the skin's texture id.
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
}
