/*
 * Keeps a single shared minimap state reached through INSTANCE, since the constructor is private.
 * It holds view settings (visibility, zoom kept between 0.5 and 4.0, and a cave level where any
 * negative value means off), player records keyed by UUID, and chunk-loading progress counters.
 * Only the player map is concurrent; the other fields are plain fields with no synchronization. A
 * PlayerData record is an immutable snapshot, so updatePlayer replaces the whole record instead of
 * editing it.
 */
package fr.obrevik.minimap.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * État global de la minimap
 * Contient toutes les informations nécessaires pour l'affichage
 */
public class MinimapState {
    
    public static final MinimapState INSTANCE = new MinimapState();
    
    // État de la minimap
    private boolean minimapVisible = true;
    private float zoomLevel = 1.0f;
    private int caveLevel = -1; // -1 = désactivé, sinon niveau Y
    
    // Données des joueurs
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();
    
    // Chargement des chunks
    private boolean isLoadingChunks = false;
    private int loadedChunks = 0;
    private int totalChunks = 0;
    
    private MinimapState() {
    }
    
    // Getters et Setters
    
    public boolean isMinimapVisible() {
        return minimapVisible;
    }
    
    public void setMinimapVisible(boolean visible) {
        this.minimapVisible = visible;
    }
    
    public void toggleMinimapVisible() {
        this.minimapVisible = !this.minimapVisible;
    }
    
    public float getZoomLevel() {
        return zoomLevel;
    }
    
    public void setZoomLevel(float zoom) {
        // Clamps rather than rejects, so 4.15 becomes 4.0 and 0.4 becomes 0.5.
        this.zoomLevel = Math.max(0.5f, Math.min(4.0f, zoom));
    }
    
    public void zoomIn() {
        // Steps by 0.25 from the 1.0 default, so twelve zoomIn calls reach 4.0 and two zoomOut
        // calls reach 0.5.
        setZoomLevel(zoomLevel + 0.25f);
    }
    
    public void zoomOut() {
        setZoomLevel(zoomLevel - 0.25f);
    }
    
    public int getCaveLevel() {
        return caveLevel;
    }
    
    public void setCaveLevel(int level) {
        // Takes any value with no checks; a negative level switches cave mode off.
        this.caveLevel = level;
    }
    
    public boolean isCaveModeEnabled() {
        return caveLevel >= 0;
    }
    
    public void increaseCaveLevel() {
        // While cave mode is off, the first press sets the level from the player's Y instead of
        // stepping. If class_310.method_1551().field_1724 is null, cave mode stays off.
        if (!isCaveModeEnabled()) {
            // Activer à partir de la position actuelle du joueur
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                // The cast truncates toward zero, so Y 63.9 gives 63. A player below Y 0 starts at
                // level 0, the lowest level that keeps cave mode on.
                caveLevel = Math.max(0, (int) client.field_1724.method_23318());
            }
        } else {
            caveLevel++;
        }
    }
    
    public void decreaseCaveLevel() {
        if (!isCaveModeEnabled()) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                caveLevel = Math.max(0, (int) client.field_1724.method_23318());
            }
        } else {
            // There is no lower clamp here, so decreasing from 0 gives -1, which switches cave
            // mode off. increaseCaveLevel has no upper bound.
            caveLevel--;
        }
    }
    
    public void disableCaveMode() {
        this.caveLevel = -1;
    }
    
    /**
     * Met à jour les données d'un joueur
     */
    public void updatePlayer(UUID uuid, String name, double x, double y, double z, 
                            String dimension, double health, double maxHealth, float yaw) {
        PlayerData data = new PlayerData(uuid, name, x, y, z, dimension, health, maxHealth, yaw);
        // A second update for the same UUID overwrites the earlier record.
        players.put(uuid, data);
    }
    
    /**
     * Supprime un joueur
     */
    public void removePlayer(UUID uuid) {
        players.remove(uuid);
    }
    
    /**
     * Obtient tous les joueurs
     */
    public Collection<PlayerData> getPlayers() {
        // Returns a live view of the concurrent map, so later updates appear in it and iterating
        // it while updates happen does not throw.
        return players.values();
    }
    
    /**
     * Obtient les joueurs dans une dimension spécifique
     */
    public List<PlayerData> getPlayersInDimension(String dimension) {
        List<PlayerData> result = new ArrayList<>();
        for (PlayerData player : players.values()) {
            // Calls equals on each record's dimension, so every stored record needs a non-null
            // dimension.
            if (player.dimension.equals(dimension)) {
                result.add(player);
            }
        }
        return result;
    }
    
    /**
     * Efface tous les joueurs
     */
    public void clearPlayers() {
        players.clear();
    }
    
    // Chargement de chunks
    
    public boolean isLoadingChunks() {
        return isLoadingChunks;
    }
    
    public void setLoadingChunks(boolean loading) {
        this.isLoadingChunks = loading;
    }
    
    public int getLoadedChunks() {
        return loadedChunks;
    }
    
    public void setLoadedChunks(int loaded) {
        this.loadedChunks = loaded;
    }
    
    public int getTotalChunks() {
        return totalChunks;
    }
    
    public void setTotalChunks(int total) {
        this.totalChunks = total;
    }
    
    public float getLoadingProgress() {
        // With no total known, reports 1.0 (complete). Otherwise, 30 of 120 gives 0.25; nothing
        // caps the result, so loaded above total gives more than 1.0.
        if (totalChunks == 0) return 1.0f;
        return (float) loadedChunks / totalChunks;
    }
    
    /**
     * Données d'un joueur
     */
    public static class PlayerData {
        public final UUID uuid;
        public final String name;
        public final double x;
        public final double y;
        public final double z;
        public final String dimension;
        public final double health;
        public final double maxHealth;
        public final float yaw;
        
        public PlayerData(UUID uuid, String name, double x, double y, double z, 
                         String dimension, double health, double maxHealth, float yaw) {
            this.uuid = uuid;
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimension = dimension;
            this.health = health;
            this.maxHealth = maxHealth;
            this.yaw = yaw;
        }
        
        public class_2338 getBlockPos() {
            // Flooring gives the block the player stands in, so x = -0.5 gives -1.
            return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }
        
        public double getHealthPercentage() {
            // A maxHealth of zero or below gives 0.0 instead of dividing; 15 of 20 gives 0.75.
            return maxHealth > 0.0 ? health / maxHealth : 0.0;
        }
        
        @Override
        public String toString() {
            // Prints each number with one decimal, for example 12.0/20.0; the UUID and yaw are
            // left out.
            return String.format("%s @ (%.1f, %.1f, %.1f) [%s] HP: %.1f/%.1f",
                    name, x, y, z, dimension, health, maxHealth);
        }
    }
}
