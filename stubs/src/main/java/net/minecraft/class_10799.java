// Stand-in for Minecraft's render pipelines: the textured GUI pipeline.
package net.minecraft;

public final class class_10799 {

    public static final class_10799 field_56883 = new class_10799();
}
