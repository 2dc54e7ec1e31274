/*
 * Registers six key bindings for the minimap under one shared category, then installs an
 * end-of-client-tick handler that polls them and forwards each press to the MinimapState
 * singleton. register() assigns the public static fields before it calls registerTickHandler, so
 * the tick lambda only runs once every binding it reads has been set. On each tick the handler
 * empties every binding in a fixed order. It opens a FullscreenMapScreen or changes the shared
 * state, and posts a status message where a player object (field_1724) is present.
 */
package fr.obrevik.minimap.input;

import fr.obrevik.minimap.AdvancedMinimapClient;
import fr.obrevik.minimap.data.MinimapState;
import fr.obrevik.minimap.screen.FullscreenMapScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class KeyBindings {

    // Groupe de keybindings pour la minimap
    private static final class_304.class_11900 MINIMAP_CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655(AdvancedMinimapClient.MOD_ID, "main"));

    /**
     * Null until register() assigns them with the objects returned by
     * KeyBindingHelper.registerKeyBinding; the tick handler polls these same objects.
     */
    public static class_304 toggleFullscreenKey;
    public static class_304 increaseYKey;
    public static class_304 decreaseYKey;
    public static class_304 toggleMinimapKey;
    public static class_304 zoomInKey;
    public static class_304 zoomOutKey;

    /**
     * Every binding pairs a translation key with the same class_3675.class_307.field_1668 input
     * type, a GLFW default key and MINIMAP_CATEGORY. Only the translation key and the default key
     * differ between bindings.
     */
    public static void register() {
        // M pour ouvrir la grande map
        toggleFullscreenKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.advancedminimap.toggle_fullscreen",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                MINIMAP_CATEGORY
        ));

        // + du pavé numérique pour monter en Y
        increaseYKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.advancedminimap.increase_y",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_ADD,  // Touche du pavé numérique
                MINIMAP_CATEGORY
        ));

        // - du pavé numérique pour descendre en Y
        decreaseYKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.advancedminimap.decrease_y",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_SUBTRACT,  // Touche du pavé numérique
                MINIMAP_CATEGORY
        ));

        // H pour cacher/montrer la minimap
        toggleMinimapKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.advancedminimap.toggle_minimap",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                MINIMAP_CATEGORY
        ));

        // = pour zoomer
        zoomInKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.advancedminimap.zoom_in",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_EQUAL,
                MINIMAP_CATEGORY
        ));

        // - pour dézoomer
        zoomOutKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.advancedminimap.zoom_out",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_MINUS,
                MINIMAP_CATEGORY
        ));

        // Enregistrer le tick handler pour gérer les inputs
        registerTickHandler();

        System.out.println("[AdvancedMinimap] Keybindings enregistrés");
    }

    /**
     * Gestionnaire qui s'exécute chaque tick pour détecter les touches pressées
     */
    private static void registerTickHandler() {
        // The six loops run in source order within one tick, so if both zoom keys were pressed
        // during the same tick, zoomIn is applied before zoomOut and each posts its own message.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Gérer l'ouverture de la grande map
            while (toggleFullscreenKey.method_1436()) {
                // A press made while field_1755 is not null is still drained by the loop condition
                // but opens nothing, so it is not replayed once the other screen closes.
                if (client.field_1755 == null) {
                    client.method_1507(new FullscreenMapScreen());
                }
            }

            // Gérer l'augmentation du niveau Y
            while (increaseYKey.method_1436()) {
                // The level is read back from MinimapState after the change instead of being
                // computed here, so the message shows whatever value the state actually holds.
                MinimapState.INSTANCE.increaseCaveLevel();
                int level = MinimapState.INSTANCE.getCaveLevel();
                // Afficher le nouveau niveau à l'écran
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43469("text.advancedminimap.cave_mode", level),
                            true
                    );
                }
            }

            // Gérer la diminution du niveau Y
            while (decreaseYKey.method_1436()) {
                // Mirrors the increase loop and reuses the same message key, so both directions
                // show identical text with the new level.
                MinimapState.INSTANCE.decreaseCaveLevel();
                int level = MinimapState.INSTANCE.getCaveLevel();
                // Afficher le nouveau niveau à l'écran
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43469("text.advancedminimap.cave_mode", level),
                            true
                    );
                }
            }

            // Gérer le toggle de la minimap
            while (toggleMinimapKey.method_1436()) {
                // Runs once for every press drained, so two presses in the same tick flip
                // visibility twice and leave it unchanged.
                MinimapState.INSTANCE.toggleMinimapVisible();
            }

            // Gérer le zoom in
            while (zoomInKey.method_1436()) {
                // The zoom is formatted to two decimals in the default locale before being passed
                // as the message argument, e.g. 1.5 becomes "1.50", or "1,50" under a French
                // locale.
                MinimapState.INSTANCE.zoomIn();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43469("text.advancedminimap.zoom_level",
                                    String.format("%.2f", MinimapState.INSTANCE.getZoomLevel())),
                            true
                    );
                }
            }

            // Gérer le zoom out
            while (zoomOutKey.method_1436()) {
                // Same read-back and formatting as zoom in, so the message always shows the level
                // after the change.
                MinimapState.INSTANCE.zoomOut();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43469("text.advancedminimap.zoom_level",
                                    String.format("%.2f", MinimapState.INSTANCE.getZoomLevel())),
                            true
                    );
                }
            }
        });
    }
}
