/*
 * Static drawing helpers built on one filled-rectangle call, from which borders, circles, points,
 * lines, arrows and progress bars are composed, plus text helpers that fetch the renderer from the
 * client instance on each call. Positions are screen pixels, width and height extend right and
 * down from x and y, and colours are 32-bit ints with alpha in the top byte. drawArrow is the only
 * helper that changes the context's matrix, pushing before and popping after its drawing so later
 * draws are unaffected.
 */
package fr.obrevik.minimap.util;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Utilitaires de rendu pour la minimap
 */
public class RenderUtils {

    /**
     * Dessine un rectangle rempli
     */
    public static void fillRect(class_332 context, int x, int y, int width, int height, int color) {
        // Width and height become the opposite corner, since the context call takes two corner
        // points.
        context.method_25294(x, y, x + width, y + height, color);
    }

    /**
     * Dessine un rectangle avec bordure
     */
    public static void drawRect(class_332 context, int x, int y, int width, int height,
                                int color, int thickness) {
        // Haut
        fillRect(context, x, y, width, thickness, color);
        // Bas
        fillRect(context, x, y + height - thickness, width, thickness, color);
        // Gauche
        fillRect(context, x, y, thickness, height, color);
        // Droite
        fillRect(context, x + width - thickness, y, thickness, height, color);
    }

    /**
     * Dessine une bordure de rectangle
     */
    public static void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        drawRect(context, x, y, width, height, color, 1);
    }

    /**
     * Dessine un cercle rempli
     */
    public static void fillCircle(class_332 context, int centerX, int centerY, int radius, int color) {
        // Tests every pixel of the bounding square against x² + y² ≤ r²; radius 3 scans 7x7 = 49
        // pixels and fills 29 of them.
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                if (x * x + y * y <= radius * radius) {
                    fillRect(context, centerX + x, centerY + y, 1, 1, color);
                }
            }
        }
    }

    /**
     * Dessine un point
     */
    public static void drawPoint(class_332 context, int x, int y, int size, int color) {
        // Integer halving centres odd sizes exactly; size 8 covers x-4 to x+3.
        fillRect(context, x - size / 2, y - size / 2, size, size, color);
    }

    /**
     * Dessine un pixel unique
     */
    public static void drawPixel(class_332 context, int x, int y, int color) {
        context.method_25294(x, y, x + 1, y + 1, color);
    }

    /**
     * Dessine une flèche directionnelle
     */
    public static void drawArrow(class_332 context, int centerX, int centerY,
                                 float yaw, int size, int color) {
        // Every point below is relative to the arrow centre, and the pop at the end restores the
        // matrix for later draws.
        context.method_51448().pushMatrix();
        context.method_51448().translate(centerX, centerY);

        // Yaw is in degrees; with the extra 180, yaw 0 rotates by π, so the tip drawn at negative
        // y ends up pointing down the screen, toward +z.
        float angle = (float) Math.toRadians(yaw + 180); // +180 pour Minecraft
        context.method_51448().rotate(angle);

        int halfSize = size / 2;

        // Triangle de la flèche
        int x1 = 0, y1 = -halfSize;
        // The tip is at (0, -h) and the base corners are at (±h, h); size 15 gives h = 7.
        int x2 = -halfSize, y2 = halfSize;
        int x3 = halfSize, y3 = halfSize;

        // Dessiner le triangle
        drawLine(context, x1, y1, x2, y2, color);
        drawLine(context, x2, y2, x3, y3, color);
        drawLine(context, x3, y3, x1, y1, color);

        // Remplir (approximatif)
        for (int y = -halfSize; y <= halfSize; y++) {
            // Row width is 2·(h − |y + h/3|), widest near y = −h/3; with h = 7, row −2 gets 13
            // pixels, and rows where the result is zero or negative are skipped.
            int width = (int) ((halfSize - Math.abs(y + halfSize / 3.0)) * 2);
            if (width > 0) {
                fillRect(context, -width / 2, y, width, 1, color);
            }
        }

        context.method_51448().popMatrix();
    }

    /**
     * Dessine une ligne
     */
    public static void drawLine(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // Bresenham stepping, where err tracks how far x and y progress differ; (0,0) to (2,1)
        // plots (0,0), (1,0), (2,1).
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        int x = x1;
        int y = y1;

        while (true) {
            drawPixel(context, x, y, color);

            // The check comes after plotting so both endpoints are drawn, and equal endpoints draw
            // a single pixel.
            if (x == x2 && y == y2) break;

            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * Dessine une barre de progression
     */
    public static void drawProgressBar(class_332 context, int x, int y, int width, int height,
                                       float progress, int backgroundColor, int foregroundColor) {
        // Fond
        fillRect(context, x, y, width, height, backgroundColor);

        // Progression
        int progressWidth = (int) (width * Math.min(1.0f, Math.max(0.0f, progress)));
        fillRect(context, x, y, progressWidth, height, foregroundColor);

        // Bordure
        drawBorder(context, x, y, width, height, 0xFFFFFFFF);
    }

    /**
     * Dessine le texte avec ombre
     */
    public static void drawTextWithShadow(class_332 context, String text, int x, int y, int color) {
        context.method_51433(class_310.method_1551().field_1772, text, x, y, color, true);
    }

    /**
     * Dessine le texte centré
     */
    public static void drawCenteredText(class_332 context, String text, int centerX, int y, int color) {
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        int textWidth = textRenderer.method_1727(text);
        // Integer halving; a 41-pixel text starts 20 pixels left of centerX.
        drawTextWithShadow(context, text, centerX - textWidth / 2, y, color);
    }

    /**
     * Applique une transparence à une couleur
     */
    public static int applyAlpha(int color, float alpha) {
        // Expects alpha in 0..1 and replaces the colour's own alpha byte; 0.5 gives 127 (0x7F).
        int a = (int) (alpha * 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }
}
