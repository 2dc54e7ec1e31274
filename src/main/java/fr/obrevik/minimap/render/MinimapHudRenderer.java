/*
 * Draws a fixed square minimap near the top-left corner of the HUD on every HUD render callback.
 * render returns early when client.method_1493() is true, when the minimap is hidden, or when
 * there is no player or world. Otherwise renderMinimap paints layers back to front: background,
 * cached chunk colours, nearby class_1588 and class_1296 entities, other players from
 * MinimapState, the local marker, the border and the text below. Each world-positioned layer maps
 * coordinates the same way: the offset from the local player, scaled by MinimapState's zoom and
 * added to the map centre. One block therefore spans zoom pixels, and the local player always sits
 * at the centre.
 */
package fr.obrevik.minimap.render;

import fr.obrevik.minimap.AdvancedMinimapClient;
import fr.obrevik.minimap.data.ChunkCache;
import fr.obrevik.minimap.data.MinimapState;
import fr.obrevik.minimap.util.ColorUtils;
import fr.obrevik.minimap.util.RenderUtils;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public class MinimapHudRenderer {

    /**
     * Map square in GUI pixels; its centre is at 10 + 150 / 2 = 85 on both axes, which every layer
     * uses as the player's position.
     */
    private static final int MINIMAP_SIZE = 150;
    private static final int MINIMAP_X = 10;
    private static final int MINIMAP_Y = 10;
    private static final int BORDER_COLOR = 0xFFFFFFFF; // Blanc
    private static final int BACKGROUND_COLOR = 0xFF1A1A1A; // Gris foncé

    public static void register() {
        HudRenderCallback.EVENT.register(MinimapHudRenderer::render);
        System.out.println("[AdvancedMinimap] HUD Renderer enregistré");
    }

    /**
     * The push and pop pair around renderMinimap keeps any matrix change made while drawing from
     * carrying into later HUD rendering.
     */
    private static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();

        // Ne pas afficher si le jeu est en pause ou si minimap cachée
        if (client.method_1493() || !MinimapState.INSTANCE.isMinimapVisible()) {
            return;
        }

        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            return;
        }

        // Sauvegarder l'état de la matrice
        context.method_51448().pushMatrix();

        // Rendu de la minimap
        renderMinimap(context, client, player);

        // Restaurer la matrice
        context.method_51448().popMatrix();
    }

    /**
     * Later calls paint over earlier ones, so the border covers chunk pixels along the edge and
     * the local marker sits above other players' markers.
     */
    private static void renderMinimap(class_332 context, class_310 client, class_746 player) {
        int x = MINIMAP_X;
        int y = MINIMAP_Y;
        int size = MINIMAP_SIZE;

        // Fond de la minimap
        RenderUtils.fillRect(context, x, y, size, size, BACKGROUND_COLOR);

        // Rendu des chunks
        renderChunks(context, client, player, x, y, size);

        // Rendu des entités hostiles et passives
        renderEntities(context, client, player, x, y, size);

        // Rendu des autres joueurs
        renderPlayers(context, client, player, x, y, size);

        // Point central (joueur actuel)
        renderCurrentPlayer(context, player, x + size / 2, y + size / 2);

        // Bordure
        RenderUtils.drawBorder(context, x, y, size, size, BORDER_COLOR);

        // Informations additionnelles
        renderInfo(context, client, player, x, y, size);
    }

    private static void renderChunks(class_332 context, class_310 client, class_746 player, int mapX, int mapY, int mapSize) {
        ChunkCache cache = AdvancedMinimapClient.getChunkCache();
        class_638 world = client.field_1687;
        if (world == null) return;

        // Chunks are looked up under this dimension id string, so only cached data stored under
        // the same string is drawn here.
        String dimensionId = world.method_27983().method_29177().toString();
        float zoom = MinimapState.INSTANCE.getZoomLevel();

        // Position du joueur
        double playerX = player.method_23317();
        double playerZ = player.method_23321();
        int playerY = (int) player.method_23318();

        // Niveau de Y pour le mode cave
        if (MinimapState.INSTANCE.isCaveModeEnabled()) {
            playerY = MinimapState.INSTANCE.getCaveLevel();
        }

        // Rayon de rendu en chunks
        int renderRadius = (int) (8 / zoom);
        // The int cast truncates toward zero, so x = -5 gives centre chunk 0 where floor division
        // would give -1; the surrounding radius still covers the player's own chunk.
        int centerChunkX = (int) (playerX / 16.0);
        int centerChunkZ = (int) (playerZ / 16.0);

        for (int dx = -renderRadius; dx <= renderRadius; dx++) {
            for (int dz = -renderRadius; dz <= renderRadius; dz++) {
                int chunkX = centerChunkX + dx;
                int chunkZ = centerChunkZ + dz;

                // Chunks missing from the cache are skipped, leaving the background colour showing
                // through.
                byte[] chunkData = cache.getChunk(dimensionId, chunkX, chunkZ);
                if (chunkData != null) {
                    renderChunkPixels(context, chunkData, chunkX, chunkZ, playerX, playerZ, playerY, zoom, mapX, mapY, mapSize);
                }
            }
        }
    }

    private static void renderChunkPixels(class_332 context, byte[] chunkData, int chunkX, int chunkZ,
                                          double playerX, double playerZ, int playerY, float zoom,
                                          int mapX, int mapY, int mapSize) {
        int chunkWorldX = chunkX * 16;
        int chunkWorldZ = chunkZ * 16;
        // Each block fills zoom pixels, rounded up, so neighbouring blocks touch when zoomed in.
        int blockSize = (int) Math.ceil(zoom);

        // chunkData is read at x * 16 + z, so each run of 16 bytes is one x column walked along z.
        // When zoom is below 1, several blocks truncate to the same pixel, and the one drawn later
        // in the loop wins.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int blockX = chunkWorldX + x;
                int blockZ = chunkWorldZ + z;

                // Position relative au joueur
                double relX = (blockX - playerX) * zoom;
                // With the player at x = 100.5, block 103 and zoom 2, relX is 5.0 and the block
                // lands at screenX = 10 + 75 + 5 = 90; truncation toward zero treats offsets on
                // either side of the centre alike.
                double relZ = (blockZ - playerZ) * zoom;

                // Position sur la minimap
                int screenX = mapX + mapSize / 2 + (int) relX;
                int screenY = mapY + mapSize / 2 + (int) relZ;

                // Vérifier si dans les limites
                if (screenX >= mapX && screenX < mapX + mapSize &&
                        screenY >= mapY && screenY < mapY + mapSize) {

                    // Récupérer la couleur
                    byte colorByte = chunkData[x * 16 + z];
                    // Only the block's top-left pixel is bounds-checked, so a block whose corner
                    // lies inside the map is drawn even if it extends past the edge.
                    int color = ColorUtils.byteToARGB(colorByte);

                    // Cut at the map's edge.
                    RenderUtils.fillRect(context, screenX, screenY, Math.min(blockSize, mapX + mapSize - screenX),
                            Math.min(blockSize, mapY + mapSize - screenY), color);
                }
            }
        }
    }

    private static void renderEntities(class_332 context, class_310 client, class_746 player, int mapX, int mapY, int mapSize) {
        class_638 world = client.field_1687;
        if (world == null) return;

        float zoom = MinimapState.INSTANCE.getZoomLevel();
        // The same 64 sets both the query box passed to method_1014 and the distance cut below.
        int radius = 64; // Rayon de recherche des entités

        // Récupérer les entités proches
        Iterable<class_1297> entities = world.method_8335(player,
                player.method_5829().method_1014(radius));

        for (class_1297 entity : entities) {
            // Compared with 64 * 64 = 4096, so method_5858's result is treated as a squared
            // distance, which keeps a circle inside the query box without a square root per
            // entity.
            if (entity.method_5858(player) > radius * radius) continue;

            // Déterminer le type et la couleur
            int color;
            int size = 3;

            // Only class_1588 and class_1296 instances are drawn. The class_1588 test runs first,
            // so an entity matching both is drawn red.
            if (entity instanceof class_1588) {
                color = 0xFFFF0000; // Rouge pour hostile
            } else if (entity instanceof class_1296) {
                color = 0xFF00FF00; // Vert pour entités passives
            } else {
                continue; // Ignorer autres entités
            }

            // Position relative au joueur
            double relX = (entity.method_23317() - player.method_23317()) * zoom;
            double relZ = (entity.method_23321() - player.method_23321()) * zoom;

            // Position sur la minimap
            int screenX = mapX + mapSize / 2 + (int) relX;
            // Unlike players, entities are clipped strictly to the map square. At small zoom the
            // 64-block radius ends well inside the map: at zoom 0.5 it reaches only 32 pixels from
            // the centre.
            int screenY = mapY + mapSize / 2 + (int) relZ;

            // Vérifier si dans les limites
            if (screenX >= mapX && screenX < mapX + mapSize &&
                    screenY >= mapY && screenY < mapY + mapSize) {

                // Dessiner l'entité
                RenderUtils.drawPoint(context, screenX, screenY, size, color);
            }
        }
    }

    /**
     * Players come from MinimapState filtered by the current dimension string, so the markers show
     * server-reported positions and yaw rather than entities of the client world; the local player
     * is skipped by UUID.
     */
    private static void renderPlayers(class_332 context, class_310 client, class_746 localPlayer, int mapX, int mapY, int mapSize) {
        if (client.field_1687 == null) return;

        String currentDimension = client.field_1687.method_27983().method_29177().toString();
        float zoom = MinimapState.INSTANCE.getZoomLevel();

        for (MinimapState.PlayerData playerData : MinimapState.INSTANCE.getPlayersInDimension(currentDimension)) {
            // Ne pas afficher le joueur local
            if (localPlayer.method_5667().equals(playerData.uuid)) continue;

            // Position relative au joueur local
            double relX = (playerData.x - localPlayer.method_23317()) * zoom;
            double relZ = (playerData.z - localPlayer.method_23321()) * zoom;

            // Position sur la minimap
            int screenX = mapX + mapSize / 2 + (int) relX;
            int screenY = mapY + mapSize / 2 + (int) relZ;

            // Vérifier si dans les limites (avec marge)
            if (screenX >= mapX - 20 && screenX < mapX + mapSize + 20 &&
                    screenY >= mapY - 20 && screenY < mapY + mapSize + 20) {

                // Dessiner le joueur
                int playerSize = 6;
                int playerColor = 0xFF0099FF; // Bleu clair

                // Carré de fond
                RenderUtils.fillRect(context, screenX - playerSize / 2, screenY - playerSize / 2,
                        playerSize, playerSize, playerColor);

                // Bordure
                RenderUtils.drawBorder(context, screenX - playerSize / 2, screenY - playerSize / 2,
                        playerSize, playerSize, 0xFFFFFFFF);

                // Direction (flèche)
                RenderUtils.drawArrow(context, screenX, screenY, playerData.yaw, 8, 0xFFFFFFFF);

                // Nom du joueur (si proche)
                if (Math.abs(relX) < 50 && Math.abs(relZ) < 50) {
                    // The name and health bar appear only within 50 scaled pixels of the centre on
                    // both axes: within 50 blocks at zoom 1, within 25 at zoom 2.
                    RenderUtils.drawCenteredText(context, playerData.name, screenX, screenY - 15, 0xFFFFFFFF);

                    // Barre de vie
                    int barWidth = 20;
                    int barHeight = 3;
                    // Narrowed to float and used both for the bar's fill fraction and for the
                    // colour chosen by healthToColor.
                    float healthPercent = (float) playerData.getHealthPercentage();
                    int healthColor = ColorUtils.healthToColor(healthPercent);

                    // The bar's top sits at screenY + 6, one square height below the marker's
                    // centre.
                    RenderUtils.drawProgressBar(context, screenX - barWidth / 2, screenY + playerSize,
                            barWidth, barHeight, healthPercent, 0xFF333333, healthColor);
                }
            }
        }
    }

    /**
     * The local marker uses player.method_36454() as the arrow's angle, with 10 as the size
     * argument against 8 for other players, and then a white radius-2 dot drawn over the arrow's
     * base.
     */
    private static void renderCurrentPlayer(class_332 context, class_746 player, int centerX, int centerY) {
        // Flèche indiquant la direction
        RenderUtils.drawArrow(context, centerX, centerY, player.method_36454(), 10, 0xFFFFFF00);

        // Point central
        RenderUtils.fillCircle(context, centerX, centerY, 2, 0xFFFFFFFF);
    }

    /**
     * Text starts 5 pixels under the map, with rows 10 pixels apart. The loading line and bar keep
     * their fixed offsets of 20 and 30 even when the cave line is absent, which leaves an empty
     * row.
     */
    private static void renderInfo(class_332 context, class_310 client, class_746 player, int mapX, int mapY, int mapSize) {
        int infoY = mapY + mapSize + 5;

        // Coordonnées
        class_2338 pos = player.method_24515();
        // Coordinates come from the integer block position returned by method_24515, not from the
        // double position used for the map offset.
        String coords = String.format("XYZ: %d, %d, %d", pos.method_10263(), pos.method_10264(), pos.method_10260());
        RenderUtils.drawTextWithShadow(context, coords, mapX, infoY, 0xFFFFFFFF);

        // Mode cave si activé
        if (MinimapState.INSTANCE.isCaveModeEnabled()) {
            String caveMode = "Cave Y: " + MinimapState.INSTANCE.getCaveLevel();
            RenderUtils.drawTextWithShadow(context, caveMode, mapX, infoY + 10, 0xFFFFAA00);
        }

        // Progression de chargement
        if (MinimapState.INSTANCE.isLoadingChunks()) {
            float progress = MinimapState.INSTANCE.getLoadingProgress();
            // %.0f rounds, so a progress of 0.456 prints "Loading: 46%"; the doubled %% emits a
            // literal percent sign.
            String loadingText = String.format("Loading: %.0f%%", progress * 100);
            RenderUtils.drawTextWithShadow(context, loadingText, mapX, infoY + 20, 0xFFAAFFAA);

            // Barre de progression
            RenderUtils.drawProgressBar(context, mapX, infoY + 30, mapSize, 5,
                    progress, 0xFF333333, 0xFF00FF00);
        }
    }
}
