/*
 * Exercises ChunkCache on its own in a temporary run directory: its limit of chunks per dimension,
 * which chunk it evicts, and how it loads a cache file written by hand.
 */
package fr.obrevik.minimap.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkCacheTest {
    @TempDir
    Path runDir;

    @Test
    void keepsAtMost4096ChunksAndAReadProtectsOne() {
        ChunkCache cache = new ChunkCache(runDir);
        for (int x = 0; x < 4096; x++) {
            cache.putChunk("minecraft:overworld", x, 0, new byte[256]);
        }
        // Reading chunk 0 just before the 4097th put keeps it, so chunk 1, the next oldest, is the
        // one evicted and the count stays at 4096.
        cache.getChunk("minecraft:overworld", 0, 0);
        cache.putChunk("minecraft:overworld", 4096, 0, new byte[256]);
        assertEquals(4096, cache.getChunkCount("minecraft:overworld"));
        assertTrue(cache.hasChunk("minecraft:overworld", 0, 0));
        assertFalse(cache.hasChunk("minecraft:overworld", 1, 0));
    }

    @Test
    void aFileOfAnotherVersionLoadsNothing() throws Exception {
        Path file = runDir.resolve("minimap_cache/minecraft_overworld.cache");
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            // A leading 2 marks a format version that ChunkCache does not read, so loadAll must
            // skip the file even though a full chunk record follows.
            out.writeInt(2);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(0);
            out.write(new byte[256]);
        }
        ChunkCache cache = new ChunkCache(runDir);
        cache.loadAll();
        assertEquals(0, cache.getChunkCount("minecraft:overworld"));
    }
}
