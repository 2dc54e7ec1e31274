// Stand-in for Minecraft's MinecraftClient (class_310), not the real game: only what the mod calls.
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final int width;
    private final int height;

    public class_310(File runDirectory, int width, int height) {
        this.field_1697 = runDirectory;
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Sets the screen: it gets this client, the window size and the text renderer; null closes it. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.field_22787 = this;
            screen.field_22789 = width;
            screen.field_22790 = height;
            screen.field_22793 = field_1772;
        }
    }

    /** Paused while the open screen pauses the game. */
    public boolean method_1493() {
        return field_1755 != null && field_1755.method_25421();
    }
}
