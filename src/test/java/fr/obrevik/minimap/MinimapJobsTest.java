/*
 * Starts one host in a temporary run directory for the whole class, then drives the mod through
 * host commands, key presses and screen changes. Results are read from the shared MinimapState
 * singleton, the chunk cache, and the pixels and recorded texts of rendered frames. The host, the
 * run directory and MinimapState.INSTANCE outlive each test, so reset() puts every setting a test
 * may change back before the next one.
 */
package fr.obrevik.minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.obrevik.minimap.data.ChunkCache;
import fr.obrevik.minimap.data.MinimapState;
import fr.obrevik.minimap.input.KeyBindings;
import fr.obrevik.minimap.screen.FullscreenMapScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, started through fabric.mod.json on the stand-in launcher as the game starts it. */
class MinimapJobsTest {
    /**
     * Colour the HUD shows where no chunk is cached, as the pixel for block 95 checks in
     * hudDrawsChunksAndMobsAroundThePlayer.
     */
    private static final int BACKGROUND = 0xFF1A1A1A;
    /**
     * ARGB of map byte 5, which these tests fill chunks with: id 5 >> 2 = 1 (0x7FB238) at shade 5
     * & 3 = 1, multiplier 220, so 0x7F·220/255 = 109 (0x6D), 0xB2 gives 153 (0x99) and 0x38 gives
     * 48 (0x30).
     */
    private static final int GRASS_SHADE_1 = 0xFF6D9930;

    /**
     * Static so that the single host of the class and the restarted cache in the stop test read
     * and write the same directory.
     */
    @TempDir
    static Path runDir;
    private static Main host;
    /**
     * The singleton itself, so changes made here are the ones the HUD and the key handlers read.
     */
    private final MinimapState state = MinimapState.INSTANCE;

    @BeforeAll
    static void start() throws Exception {
        // Starting the host registers the mod's jobs once, and every test shares what they
        // registered.
        host = new Main(runDir.toFile());
    }

    @BeforeEach
    void reset() throws Exception {
        state.setMinimapVisible(true);
        state.setZoomLevel(1.0f);
        state.disableCaveMode();
        state.clearPlayers();
        state.setLoadingChunks(false);
        state.setLoadedChunks(0);
        state.setTotalChunks(0);
        // Null closes any screen left open, such as the fullscreen map or a pausing screen, so
        // that frames draw the HUD again.
        host.client.method_1507(null);
        host.command("dimension minecraft:overworld");
        host.command("player 0 64 0 0");
    }

    /**
     * Recorded texts have the form "x,y text", so matching the end after a space ignores where the
     * text was drawn.
     */
    private static boolean drew(class_332 frame, String text) {
        return frame.texts.stream().anyMatch(line -> line.endsWith(" " + text));
    }

    /**
     * Keeps the default method_25421, which returns true, so opening this screen makes the client
     * report itself paused.
     */
    private static class_437 pausingScreen() {
        return new class_437(class_2561.method_43470("Pause")) { };
    }

    @Test
    void startRegistersEverything() {
        assertTrue(Files.isDirectory(runDir.resolve("minimap_cache")));
        // Key codes of the six bindings, in the order the mod registers them.
        assertEquals(List.of(77, 334, 333, 72, 61, 45), KeyBindingHelper.BINDINGS.stream().map(b -> b.code).toList());
        class_8710.class_9154<?> channel = new class_8710.class_9154<>(class_2960.method_60655("obrevik", "minimap"));
        assertNotNull(PayloadTypeRegistry.playS2C().codec(channel));
        assertNotNull(ClientPlayNetworking.receiver(channel));
        assertEquals(0xFFFFFFFF, host.frame().image.getRGB(10, 10), "the HUD callback draws the border");
    }

    @Test
    void chunkBatchIsStoredAndSavedWhenComplete() throws Exception {
        // Corners 0,0 and 1,1 are both included, giving 2 × 2 = 4 chunks, and the completed batch
        // writes the dimension's file with ':' turned into '_'.
        host.command("chunks minecraft:the_end 0 0 1 1 5");
        assertEquals(4, AdvancedMinimapClient.getChunkCache().getChunkCount("minecraft:the_end"));
        assertTrue(Files.exists(runDir.resolve("minimap_cache/minecraft_the_end.cache")));

        // On fresh progress counters: 10 announced, 4 sent.
        reset();
        StringBuilder hex = new StringBuilder("00" + "0008746573743a637574" + "0000000a");
        for (int x = 0; x < 4; x++) {
            hex.append("0000000").append(x).append("00000000").append("05".repeat(256));
        }
        host.command("packet " + hex);
        assertEquals(4, AdvancedMinimapClient.getChunkCache().getChunkCount("test:cut"));
        // An unfinished batch stores its chunks but writes no file yet.
        assertFalse(Files.exists(runDir.resolve("minimap_cache/test_cut.cache")));
        class_332 frame = host.frame();
        // 4 of 10 shows 40%; on row 197, pixel 40 falls in the filled green part of the bar and
        // pixel 100 in the unfilled dark part.
        assertTrue(drew(frame, "Loading: 40%"));
        assertEquals(0xFF00FF00, frame.image.getRGB(40, 197));
        assertEquals(0xFF333333, frame.image.getRGB(100, 197));
    }

    @Test
    void singleChunkUpdateIsStoredAndDrawn() throws Exception {
        host.command("chunk minecraft:overworld 0 0 50");
        assertTrue(AdvancedMinimapClient.getChunkCache().hasChunk("minecraft:overworld", 0, 0));
        // Byte 50 is id 50 >> 2 = 12 at shade 50 & 3 = 2 (multiplier 255), so the table's 0x4040FF
        // comes through unchanged; pixel 95,95 lies on chunk 0,0 under the player.
        assertEquals(0xFF4040FF, host.frame().image.getRGB(95, 95));
    }

    @Test
    void onlyOtherPlayersOfThisDimensionAreDrawn() throws Exception {
        host.command("players 123e4567-e89b-12d3-a456-426614174000 Alex 20 64 20 minecraft:overworld 5 20 0");
        // The client player's own UUID: this entry is in the same dimension but must still be left
        // out.
        host.command("players " + host.client.field_1724.method_5667() + " Me 10 64 10 minecraft:overworld 20 20 0");
        // Coordinates within range, but another dimension, so it must not be drawn.
        host.command("players 123e4567-e89b-12d3-a456-426614174001 Nether 20 64 -20 minecraft:the_nether 20 20 0");
        class_332 frame = host.frame();
        assertTrue(drew(frame, "Alex"));
        assertFalse(drew(frame, "Me"));
        assertFalse(drew(frame, "Nether"));
    }

    @Test
    void unknownAndTruncatedPacketsLeaveWhatCameBefore() throws Exception {
        host.command("chunk test:keep 0 0 5");
        host.command("packet 07");
        // Neither this packet, which is cut short, nor the unknown one before it may change what
        // test:keep holds.
        host.command("packet 01" + "0009746573743a6b656570" + "00000001" + "00000000" + "0505");
        assertEquals(1, AdvancedMinimapClient.getChunkCache().getChunkCount("test:keep"));
        assertTrue(AdvancedMinimapClient.getChunkCache().hasChunk("test:keep", 0, 0));
    }

    @Test
    void hudDrawsChunksAndMobsAroundThePlayer() throws Exception {
        host.command("player 100 64 100 0");
        state.setZoomLevel(2.0f);
        // Only chunk 6,6 is cached, covering blocks 96 to 111 on both axes.
        host.command("chunks minecraft:overworld 6 6 6 6 5");
        host.command("mob hostile 110 64 90");
        host.command("mob passive 90 64 110");
        class_332 frame = host.frame();
        // With the player at 100,100 and zoom 2, block x maps to pixel 85 + 2·(x − 100): 110 gives
        // 105, 96 gives 77, and 95 gives 75.
        assertEquals(GRASS_SHADE_1, frame.image.getRGB(105, 105), "block 110, 110");
        assertEquals(GRASS_SHADE_1, frame.image.getRGB(77, 105), "block 96, 110");
        assertEquals(BACKGROUND, frame.image.getRGB(75, 105), "block 95 is in chunk 5");
        assertEquals(GRASS_SHADE_1, frame.image.getRGB(106, 106), "at zoom 2 a block fills 2 by 2 pixels");
        // The hostile mob at 110, 90 lands on pixel 105, 65 in red; the passive one at 90, 110
        // lands on 65, 105 in green.
        assertEquals(0xFFFF0000, frame.image.getRGB(105, 65));
        assertEquals(0xFF00FF00, frame.image.getRGB(65, 105));

        state.setMinimapVisible(false);
        // A hidden minimap, and then a pausing screen, each leave the frame's initial black where
        // the border was drawn.
        assertEquals(0xFF000000, host.frame().image.getRGB(10, 10));
        state.setMinimapVisible(true);
        host.client.method_1507(pausingScreen());
        assertEquals(0xFF000000, host.frame().image.getRGB(10, 10));
    }

    @Test
    void keysToggleZoomSetCaveLevelAndOpenTheMap() throws Exception {
        host.key('H');
        assertFalse(state.isMinimapVisible());
        host.key('H');
        assertTrue(state.isMinimapVisible());

        // Twenty presses each way run past the limits, so zoom stops at 4 and at 0.5.
        for (int i = 0; i < 20; i++) {
            host.key('=');
        }
        assertEquals(4.0f, state.getZoomLevel());
        for (int i = 0; i < 20; i++) {
            host.key('-');
        }
        assertEquals(0.5f, state.getZoomLevel());

        host.command("player 0 64.9 0 0");
        host.key(334);
        // The cave level starts at the player's Y rounded down: 64.9 gives 64.
        assertEquals(64, state.getCaveLevel());
        host.key(334);
        host.key(333);
        host.key(333);
        // The further presses must end one level lower, at 63.
        assertEquals(63, state.getCaveLevel());
        state.disableCaveMode();
        host.command("player 0 -30.5 0 0");
        host.key(334);
        assertTrue(state.isCaveModeEnabled(), "below Y 0 the first press still turns cave mode on");

        class_437 other = pausingScreen();
        host.client.method_1507(other);
        // A press queued on the fullscreen binding while another screen is open must leave that
        // screen in place.
        KeyBindings.toggleFullscreenKey.press();
        host.key(0);
        assertSame(other, host.client.field_1755);
        host.client.method_1507(null);
        host.key('M');
        assertInstanceOf(FullscreenMapScreen.class, host.client.field_1755);
    }

    @Test
    void fullscreenMapZoomsPansAndCloses() throws Exception {
        host.key('M');
        host.command("drag 1 400 240 40 0");
        assertTrue(drew(host.frame(), "X: 13, Z: 0"), "the right button does not pan");
        // The same 40 px drag with the left button at zoom 1 moves the shown X by 40 blocks, from
        // 13 to -27.
        host.command("drag 0 400 240 40 0");
        assertTrue(drew(host.frame(), "X: -27, Z: 0"), "40 px left drag at zoom 1 pans 40 blocks");

        host.command("chunk minecraft:overworld -3 0 5");
        // A large scroll each way ends at 10x, and after it at 0.10x.
        host.command("scroll 200");
        class_332 zoomed = host.frame();
        assertTrue(drew(zoomed, "Zoom: 10.00x"));
        assertEquals(GRASS_SHADE_1, zoomed.image.getRGB(432, 245), "block -40, 0 fills 10 by 10 pixels");
        host.command("scroll -200");
        assertTrue(drew(host.frame(), "Zoom: 0.10x"));

        host.key(256);
        assertNull(host.client.field_1755);
    }

    @Test
    void stopSavesEveryDimensionAndARestartLoadsThemBack() throws Exception {
        host.command("chunk test:stop_a 3 3 5");
        host.command("chunk minecraft:the_nether 4 4 50");
        // Stopping must save every dimension holding chunks, single updates included, so a new
        // ChunkCache on the same directory loads both back.
        host.stop();
        ChunkCache restarted = new ChunkCache(runDir);
        restarted.loadAll();
        assertTrue(restarted.hasChunk("test:stop_a", 3, 3));
        assertTrue(restarted.hasChunk("minecraft:the_nether", 4, 4));
    }
}
