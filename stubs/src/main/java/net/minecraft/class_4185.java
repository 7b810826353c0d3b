// Stand-in for Minecraft's button and its builder; the stand-in host moves the pointer and presses it.
package net.minecraft;

/**
 * Nothing renders and no input arrives: hovered changes only when mouseAt is called, with the left
 * and top edges inclusive (a button 20 wide at x 10 covers 10 through 29), and press runs the
 * action directly.
 */
public class class_4185 {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final class_4241 onPress;
    private class_2561 message;
    private boolean hovered;

    private class_4185(class_7840 builder) {
        this.x = builder.x;
        this.y = builder.y;
        this.width = builder.width;
        this.height = builder.height;
        this.onPress = builder.onPress;
        this.message = builder.message;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_49606() {
        return hovered;
    }

    /** The pointer is at mouseX, mouseY; answers whether it is over the button. */
    public boolean mouseAt(int mouseX, int mouseY) {
        hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        return hovered;
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    public String toString() {
        return "button \"" + message.getString() + "\" " + x + "," + y + " " + width + "x" + height;
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {

        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this);
        }
    }
}
