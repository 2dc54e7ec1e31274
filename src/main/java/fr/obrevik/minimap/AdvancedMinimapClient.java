/*
 * Sets up the minimap client when the mod starts. It creates a chunk cache rooted at the directory
 * from class_310.method_1551().field_1697 and fills it from every saved cache file. It then
 * registers packet handlers, key bindings and the HUD renderer. Last, it adds a client-stopping
 * hook that writes the cache back to disk. Other classes reach the one cache through the static
 * getter.
 */
package fr.obrevik.minimap;

import fr.obrevik.minimap.data.ChunkCache;
import fr.obrevik.minimap.input.KeyBindings;
import fr.obrevik.minimap.network.ServerPacketHandler;
import fr.obrevik.minimap.render.MinimapHudRenderer;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_310;

/**
 * Classe principale du client Advanced Minimap
 * Initialise tous les composants du mod
 */
public class AdvancedMinimapClient implements ClientModInitializer {
    public static final String MOD_ID = "advancedminimap";
    /**
     * Static and assigned only in onInitializeClient, so it is null before that method runs.
     */
    private static ChunkCache chunkCache;
    
    @Override
    public void onInitializeClient() {
        System.out.println("====================================");
        System.out.println("Advanced Minimap v1.0.0");
        System.out.println("Par Stonebridge");
        System.out.println("====================================");
        
        // Initialiser le cache de chunks
        Path minecraftDir = class_310.method_1551().field_1697.toPath();
        chunkCache = new ChunkCache(minecraftDir);
        // Runs after construction because the constructor creates the cache directory that loadAll
        // lists; if that creation failed, loadAll only logs the listing error.
        chunkCache.loadAll();
        System.out.println("[AdvancedMinimap] ✓ Cache de chunks initialisé");
        
        // Enregistrer les packet handlers
        ServerPacketHandler.register();
        System.out.println("[AdvancedMinimap] ✓ Packet handlers enregistrés");
        
        // Enregistrer les keybindings
        KeyBindings.register();
        System.out.println("[AdvancedMinimap] ✓ Keybindings enregistrés");
        
        // Enregistrer le HUD renderer
        MinimapHudRenderer.register();
        System.out.println("[AdvancedMinimap] ✓ HUD Renderer enregistré");
        
        // Arrêt du client : sauvegarder les caches
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            System.out.println("[AdvancedMinimap] Sauvegarde des caches...");
            // Writes only the dimensions held in memory at shutdown, and skips any that are empty.
            chunkCache.saveAll();
            System.out.println("[AdvancedMinimap] ✓ Caches sauvegardés");
        });
        
        System.out.println("====================================");
        System.out.println("[AdvancedMinimap] Mod initialisé avec succès !");
        System.out.println("====================================");
    }
    
    /**
     * Obtient le cache de chunks global
     */
    public static ChunkCache getChunkCache() {
        // Returns null if called before client initialization.
        return chunkCache;
    }
}
