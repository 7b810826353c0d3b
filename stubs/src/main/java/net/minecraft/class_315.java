// Stand-in for Minecraft's options: only the hide-HUD flag (F1).
package net.minecraft;

public class class_315 {

    public boolean field_1842;
}
