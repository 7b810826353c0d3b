// Stand-in for Minecraft's draw context: records each call with its screen coordinates after the pose.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws nothing: each call is appended to calls with its corners mapped through the pose, so under
 * a scale of 2 a fill at 1,1 to 3,3 is recorded as 2,2 to 6,6. The shadow flag, the region size
 * and the texture size are ignored.
 */
public class class_332 {

    private static final int LINE_HEIGHT = 9;

    /** One draw call: its kind, corners, ARGB colour and text or texture id. */
    public record Call(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return String.format("%s %d,%d %d,%d #%08X%s", kind, x1, y1, x2, y2, color, text == null ? "" : " " + text);
        }
    }

    public final List<Call> calls = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        int width = font.method_1727(text);
        record("text", x, y, x + width, y + LINE_HEIGHT, color, text);
        return x + width;
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        int width = font.method_1727(text);
        record("centred", centerX - width / 2, y, centerX - width / 2 + width, y + LINE_HEIGHT, color, text);
    }

    public void method_25302(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture", x, y, x + width, y + height, 0xFFFFFFFF, texture + " " + (int) u + "," + (int) v);
    }

    public void record(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        Vector2f from = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f to = pose.transformPosition(x2, y2, new Vector2f());
        calls.add(new Call(kind, Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y), color, text));
    }
}
