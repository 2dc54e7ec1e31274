/*
 * Draws a pannable, zoomable top-down map of cached chunk colours, other players and the local
 * player's arrow, with a coordinate label at the cursor and a text panel. Each frame the view
 * origin is the player position plus the pan offsets. renderMap, renderChunk and renderPlayers
 * share one mapping, screen = centre + (world - view) * zoom, and renderCursor applies its
 * inverse. The mouse handlers only change offsetX, offsetZ and zoom, which the next frame reads.
 * Because the origin follows the player, the map moves with the player even while panned.
 */
package fr.obrevik.minimap.screen;

import fr.obrevik.minimap.AdvancedMinimapClient;
import fr.obrevik.minimap.data.ChunkCache;
import fr.obrevik.minimap.data.MinimapState;
import fr.obrevik.minimap.util.ColorUtils;
import fr.obrevik.minimap.util.RenderUtils;

import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Écran de la carte en plein écran
 */
public class FullscreenMapScreen extends class_437 {

    /**
     * Pan offsets in world blocks, added to the player position to get the view centre; both start
     * at zero, so the map opens centred on the player.
     */
    private double offsetX = 0;
    private double offsetZ = 0;
    /**
     * Screen pixels per world block, kept between 0.1 and 10 by the scroll handler.
     */
    private float zoom = 1.0f;

    /**
     * Tracks whether the left button is held: set on press and drag, cleared on release.
     */
    private boolean isDragging = false;
    private int lastMouseX = 0;
    private int lastMouseY = 0;

    public FullscreenMapScreen() {
        super(class_2561.method_43470("Fullscreen Map"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Fond de l'écran
        method_25420(context, mouseX, mouseY, delta);

        // When any of these is null, only the background is drawn, because renderMap and renderUI
        // dereference them.
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1687 == null) {
            return;
        }

        // Rendre la carte
        renderMap(context, mouseX, mouseY);

        // Rendre l'interface
        renderUI(context, mouseX, mouseY);

        // Rendu de l'écran parent
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void renderMap(class_332 context, int mouseX, int mouseY) {
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1687 == null) {
            return;
        }

        ChunkCache cache = AdvancedMinimapClient.getChunkCache();
        // The full dimension id string is the key for cached chunks, and renderPlayers builds it
        // again to filter players.
        String dimensionId = field_22787.field_1687.method_27983().method_29177().toString();

        // Position du joueur
        double playerX = field_22787.field_1724.method_23317();
        double playerZ = field_22787.field_1724.method_23321();

        int centerX = field_22789 / 2;
        int centerY = field_22790 / 2;

        // Position d'origine de la vue
        double viewX = playerX + offsetX;
        double viewZ = playerZ + offsetZ;

        // Rendre tous les chunks en cache
        Map<class_1923, byte[]> chunks = cache.getAllChunks(dimensionId);

        for (Map.Entry<class_1923, byte[]> entry : chunks.entrySet()) {
            class_1923 pos = entry.getKey();
            byte[] colors = entry.getValue();

            renderChunk(context, colors, pos, viewX, viewZ, zoom, centerX, centerY);
        }

        // Rendre les autres joueurs
        renderPlayers(context, playerX, playerZ, viewX, viewZ, zoom, centerX, centerY);

        // Rendre la flèche du joueur
        int playerScreenX = (int)(centerX + (playerX - viewX) * zoom);
        int playerScreenY = (int)(centerY + (playerZ - viewZ) * zoom);
        // A 15-pixel arrow turned by the player's yaw, then a white dot of radius 3 drawn over its
        // middle.
        RenderUtils.drawArrow(context, playerScreenX, playerScreenY, field_22787.field_1724.method_36454(), 15, 0xFFFFFF00);
        RenderUtils.fillCircle(context, playerScreenX, playerScreenY, 3, 0xFFFFFFFF);

        // Afficher les coordonnées au curseur
        renderCursor(context, mouseX, mouseY, viewX, viewZ, zoom, centerX, centerY);
    }

    private void renderChunk(class_332 context, byte[] colors, class_1923 chunkPos,
                             double viewX, double viewZ, float zoom, int centerX, int centerY) {
        // Chunk coordinates times 16 give the world coordinate of the chunk's first block on each
        // axis; chunk -2 starts at block -32.
        int chunkWorldX = chunkPos.field_9181 * 16;
        int chunkWorldZ = chunkPos.field_9180 * 16;
        // Each block fills zoom pixels, rounded up, so neighbouring blocks touch when zoomed in.
        int blockSize = (int) Math.ceil(zoom);

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int blockX = chunkWorldX + x;
                int blockZ = chunkWorldZ + z;

                // Convertir en coordonnées écran
                double relX = (blockX - viewX) * zoom;
                double relZ = (blockZ - viewZ) * zoom;

                // The casts truncate toward zero; example: zoom 2, blockX 81, viewX 80.4 gives
                // relX 1.2 and screenX centerX+1.
                int screenX = centerX + (int) relX;
                int screenY = centerY + (int) relZ;

                // Vérifier si dans les limites
                if (screenX >= 0 && screenX < field_22789 && screenY >= 0 && screenY < field_22790) {
                    // Colours are stored 256 per chunk, x as the major index and z as the minor
                    // (x*16+z), so each array needs at least 256 entries.
                    byte colorByte = colors[x * 16 + z];
                    int color = ColorUtils.byteToARGB(colorByte);

                    RenderUtils.fillRect(context, screenX, screenY, blockSize, blockSize, color);
                }
            }
        }
    }

    private void renderPlayers(class_332 context, double playerX, double playerZ,
                               double viewX, double viewZ, float zoom, int centerX, int centerY) {
        if (field_22787 == null || field_22787.field_1687 == null) {
            return;
        }

        String currentDimension = field_22787.field_1687.method_27983().method_29177().toString();

        // Players come from the shared MinimapState, already filtered by the same dimension id
        // used for the chunk cache.
        for (MinimapState.PlayerData player : MinimapState.INSTANCE.getPlayersInDimension(currentDimension)) {
            // Ne pas afficher le joueur local
            if (field_22787.field_1724 != null && field_22787.field_1724.method_5667().equals(player.uuid)) {
                continue;
            }

            // Convertir en coordonnées écran
            double relX = (player.x - viewX) * zoom;
            double relZ = (player.z - viewZ) * zoom;

            int screenX = centerX + (int) relX;
            int screenY = centerY + (int) relZ;

            // Vérifier si dans les limites (avec marge)
            if (screenX >= -50 && screenX < field_22789 + 50 && screenY >= -50 && screenY < field_22790 + 50) {
                int playerSize = 8;

                // Dessiner le carré du joueur
                RenderUtils.fillRect(context, screenX - playerSize / 2, screenY - playerSize / 2,
                        playerSize, playerSize, 0xFF0099FF);
                RenderUtils.drawBorder(context, screenX - playerSize / 2, screenY - playerSize / 2,
                        playerSize, playerSize, 0xFFFFFFFF);

                // Dessiner une flèche de direction
                RenderUtils.drawArrow(context, screenX, screenY, player.yaw, 12, 0xFFFFFFFF);

                // Dessiner le nom du joueur
                RenderUtils.drawCenteredText(context, player.name, screenX, screenY - 20, 0xFFFFFFFF);

                // Afficher la barre de vie
                int barWidth = 30;
                int barHeight = 4;
                // drawProgressBar clamps this to 0..1, so out-of-range health values still draw
                // inside the 30-pixel bar.
                float healthPercent = (float) player.getHealthPercentage();
                int healthColor = ColorUtils.healthToColor(healthPercent);

                RenderUtils.drawProgressBar(context, screenX - barWidth / 2, screenY + playerSize,
                        barWidth, barHeight, healthPercent, 0xFF333333, healthColor);
            }
        }
    }

    private void renderCursor(class_332 context, int mouseX, int mouseY,
                              double viewX, double viewZ, float zoom, int centerX, int centerY) {
        // Calculer les coordonnées mondiales au curseur
        double worldX = viewX + (mouseX - centerX) / zoom;
        double worldZ = viewZ + (mouseY - centerY) / zoom;

        // The int casts truncate toward zero, so world x -0.5 shows as 0 rather than -1.
        String coords = String.format("X: %d, Z: %d", (int)worldX, (int)worldZ);
        int textWidth = field_22793.method_1727(coords);

        // Fond du texte
        RenderUtils.fillRect(context, mouseX + 10, mouseY - 15, textWidth + 6, 12, 0xCC000000);
        RenderUtils.drawTextWithShadow(context, coords, mouseX + 13, mouseY - 13, 0xFFFFFFFF);
    }

    private void renderUI(class_332 context, int mouseX, int mouseY) {
        if (field_22787 == null || field_22787.field_1724 == null) {
            return;
        }

        // Titre en haut
        String title = "Carte du monde - Appuyez sur Échap pour fermer";
        RenderUtils.drawCenteredText(context, title, field_22789 / 2, 10, 0xFFFFFFFF);

        // Zoom actuel
        String zoomText = String.format("Zoom: %.2fx", zoom);
        // Rows stack upward from the bottom in 15-pixel steps: zoom at height-60, position -45,
        // dimension -30, instructions -15.
        RenderUtils.drawTextWithShadow(context, zoomText, 10, field_22790 - 60, 0xFFFFFFFF);

        // Position du joueur
        class_2338 pos = field_22787.field_1724.method_24515();
        // Shows the player's whole-block position rather than the exact double coordinates used
        // for the arrow.
        String playerPos = String.format("Position: %d, %d, %d", pos.method_10263(), pos.method_10264(), pos.method_10260());
        RenderUtils.drawTextWithShadow(context, playerPos, 10, field_22790 - 45, 0xFFFFFFFF);

        // Dimension
        String dimension = field_22787.field_1687.method_27983().method_29177().method_12832();
        RenderUtils.drawTextWithShadow(context, "Dimension: " + dimension, 10, field_22790 - 30, 0xFFFFFFFF);

        // Instructions
        RenderUtils.drawTextWithShadow(context, "Molette: Zoom", 10, field_22790 - 15, 0xFFAAAAAA);
        // x=130 puts the second instruction beside the first on the same bottom row.
        RenderUtils.drawTextWithShadow(context, "Clic + Glisser: Déplacer", 130, field_22790 - 15, 0xFFAAAAAA);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Zoom avec la molette
        // Each wheel step changes zoom by 0.1. The clamp keeps zoom above zero, which the
        // divisions by zoom rely on.
        zoom += (float) verticalAmount * 0.1f;
        zoom = Math.max(0.1f, Math.min(10.0f, zoom));
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // Button 0 is handled; other buttons return false so the event is not consumed.
        if (click.method_74245() == 0) { // Clic gauche
            isDragging = true;
            // Dividing pixel deltas by zoom converts them to world blocks, and subtracting makes
            // the content follow the mouse; at zoom 2 a 10-pixel drag right lowers offsetX by 5.
            offsetX -= deltaX / zoom;
            offsetZ -= deltaY / zoom;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0) { // Clic gauche
            isDragging = true;
            // The press position is stored as whole pixels; panning itself uses the deltas passed
            // to the drag handler.
            lastMouseX = (int) click.comp_4798();
            lastMouseY = (int) click.comp_4799();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0) { // Clic gauche
            isDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }
}
