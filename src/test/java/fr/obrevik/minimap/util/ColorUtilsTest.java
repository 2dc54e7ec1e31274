/*
 * Checks both ColorUtils conversions against worked values.
 */
package fr.obrevik.minimap.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorUtilsTest {
    @Test
    void mapColourBytesTakeTheirShade() {
        assertEquals(0xFF6D9930, ColorUtils.byteToARGB((byte) 5), "grass, shade 1 (220/255)");
        // 2 >> 2 = 0, so this is id 0 at shade 2.
        assertEquals(0, ColorUtils.byteToARGB((byte) 2), "id 0 is transparent");
        // 250 >> 2 = 62, one past the table's 62 entries, 0 to 61.
        assertEquals(0, ColorUtils.byteToARGB((byte) 250), "id 62 is past the table");
    }

    @Test
    void healthGoesFromRedThroughYellowToGreen() {
        assertEquals(0xFFFF0000, ColorUtils.healthToColor(0.0f));
        assertEquals(0xFFFFFF00, ColorUtils.healthToColor(0.5f));
        assertEquals(0xFF00FF00, ColorUtils.healthToColor(1.0f));
        // 1.5 is clamped to 1 first, so it gives the same full green as 1.0.
        assertEquals(0xFF00FF00, ColorUtils.healthToColor(1.5f));
    }
}
