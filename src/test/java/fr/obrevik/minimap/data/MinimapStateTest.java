/*
 * With both counters at zero, getLoadingProgress must report the full value, 1.0.
 */
package fr.obrevik.minimap.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MinimapStateTest {
    @Test
    void aZeroTotalCountsAsLoaded() {
        MinimapState.INSTANCE.setLoadedChunks(0);
        MinimapState.INSTANCE.setTotalChunks(0);
        assertEquals(1.0f, MinimapState.INSTANCE.getLoadingProgress());
    }
}
