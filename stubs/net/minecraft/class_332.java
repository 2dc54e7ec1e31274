// Stand-in for Minecraft's DrawContext (class_332), not the real renderer: fills are painted into an
// ARGB image through the current JOML matrix, blending alpha; texts are recorded with their position.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    public final BufferedImage image;
    /** Each text drawn, as "x,y text". */
    public final List<String> texts = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xFF000000);
            }
        }
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2), the larger x and y excluded, as transformed by the matrix. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        Matrix3x2f inverse = new Matrix3x2f(matrices).invert();
        Vector2f point = new Vector2f();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int[] corner : new int[][] {{x1, y1}, {x2, y1}, {x1, y2}, {x2, y2}}) {
            matrices.transformPosition(corner[0], corner[1], point);
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        int left = Math.max(0, (int) Math.floor(minX)), right = Math.min(image.getWidth(), (int) Math.ceil(maxX));
        int top = Math.max(0, (int) Math.floor(minY)), bottom = Math.min(image.getHeight(), (int) Math.ceil(maxY));
        int fromX = Math.min(x1, x2), toX = Math.max(x1, x2), fromY = Math.min(y1, y2), toY = Math.max(y1, y2);
        for (int py = top; py < bottom; py++) {
            for (int px = left; px < right; px++) {
                inverse.transformPosition(px + 0.5f, py + 0.5f, point);
                if (point.x >= fromX && point.x < toX && point.y >= fromY && point.y < toY) {
                    image.setRGB(px, py, blend(argb, image.getRGB(px, py)));
                }
            }
        }
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int argb, boolean shadow) {
        texts.add(x + "," + y + " " + text);
    }

    private static int blend(int source, int destination) {
        int alpha = source >>> 24;
        int result = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int channel = ((source >> shift & 0xFF) * alpha + (destination >> shift & 0xFF) * (255 - alpha)) / 255;
            result |= channel << shift;
        }
        return result;
    }
}
