package fr.obrevik.minimap.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_1923;

/**
 * Cache LRU pour stocker les données de chunks
 * Gère le stockage en mémoire et sur disque
 */
public class ChunkCache {
    
    // Configuration du cache
    private static final int MAX_CHUNKS_PER_DIMENSION = 4096; // 64x64 chunks
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // Cache en mémoire : dimension -> (ChunkPos -> ChunkData)
    private final Map<String, LRUCache<class_1923, byte[]>> dimensionCaches = new ConcurrentHashMap<>();
    
    // Chemin de sauvegarde
    private final Path cacheDirectory;
    
    /**
     * If the directory can't be created, the error is only logged. The later save and load calls
     * log their own IO errors.
     */
    public ChunkCache(Path minecraftDir) {
        this.cacheDirectory = minecraftDir.resolve("minimap_cache");
        
        try {
            Files.createDirectories(cacheDirectory);
        } catch (IOException e) {
            System.err.println("Erreur lors de la création du dossier de cache : " + e.getMessage());
        }
    }
    
    /**
     * Obtient le cache LRU pour une dimension
     */
    private LRUCache<class_1923, byte[]> getCacheForDimension(String dimensionId) {
        // One cache per dimension, created on first touch. Lookups on an unknown dimension leave
        // an empty cache behind, which saveDimensionCache skips.
        return dimensionCaches.computeIfAbsent(dimensionId,
                key -> new LRUCache<>(MAX_CHUNKS_PER_DIMENSION));
    }
    
    /**
     * Stocke les données d'un chunk
     * @param dimensionId Identifiant de la dimension
     * @param chunkX Position X du chunk
     * @param chunkZ Position Z du chunk
     * @param colorData Tableau de couleurs (16x16)
     */
    public void putChunk(String dimensionId, int chunkX, int chunkZ, byte[] colorData) {
        class_1923 pos = new class_1923(chunkX, chunkZ);
        getCacheForDimension(dimensionId).put(pos, colorData);
    }
    
    /**
     * Récupère les données d'un chunk
     */
    public byte[] getChunk(String dimensionId, int chunkX, int chunkZ) {
        class_1923 pos = new class_1923(chunkX, chunkZ);
        // Because the map is in access order, a read refreshes the chunk and protects it from
        // eviction. Returns null when absent.
        return getCacheForDimension(dimensionId).get(pos);
    }
    
    /**
     * Vérifie si un chunk est dans le cache
     */
    public boolean hasChunk(String dimensionId, int chunkX, int chunkZ) {
        class_1923 pos = new class_1923(chunkX, chunkZ);
        // containsKey does not count as an access and leaves the eviction order unchanged.
        return getCacheForDimension(dimensionId).containsKey(pos);
    }
    
    /**
     * Obtient tous les chunks d'une dimension
     */
    public Map<class_1923, byte[]> getAllChunks(String dimensionId) {
        // Uses get instead of getCacheForDimension so that querying an unknown dimension does not
        // create a cache.
        LRUCache<class_1923, byte[]> cache = dimensionCaches.get(dimensionId);
        if (cache == null) {
            return Collections.emptyMap();
        }
        return new HashMap<>(cache.getAll());
    }
    
    /**
     * Obtient le nombre de chunks en cache pour une dimension
     */
    public int getChunkCount(String dimensionId) {
        LRUCache<class_1923, byte[]> cache = dimensionCaches.get(dimensionId);
        return cache != null ? cache.size() : 0;
    }
    
    /**
     * Sauvegarde le cache d'une dimension sur disque
     */
    public void saveDimensionCache(String dimensionId) {
        LRUCache<class_1923, byte[]> cache = dimensionCaches.get(dimensionId);
        if (cache == null || cache.isEmpty()) {
            return;
        }
        
        try {
            Path file = cacheDirectory.resolve(sanitizeDimensionId(dimensionId) + ".cache");
            
            try (DataOutputStream dos = new DataOutputStream(
                    new BufferedOutputStream(Files.newOutputStream(file)))) {
                
                // Écrire la version du format
                dos.writeInt(1);
                
                // Écrire le nombre de chunks
                dos.writeInt(cache.size());
                
                // Écrire chaque chunk
                for (Map.Entry<class_1923, byte[]> entry : cache.getAll().entrySet()) {
                    class_1923 pos = entry.getKey();
                    byte[] data = entry.getValue();
                    
                    // The loader reads these two ints back as the first and second constructor
                    // arguments, so this order must stay matched.
                    dos.writeInt(pos.field_9181);
                    dos.writeInt(pos.field_9180);
                    // The loader reads back exactly 16 × 16 bytes per entry, so each stored array
                    // is expected to be 256 bytes long.
                    dos.write(data);
                }
            }
            
            System.out.println("Cache sauvegardé : " + dimensionId + " (" + cache.size() + " chunks)");
            
        } catch (IOException e) {
            System.err.println("Erreur lors de la sauvegarde du cache : " + e.getMessage());
        }
    }
    
    /**
     * Charge le cache d'une dimension depuis le disque
     */
    public void loadDimensionCache(String dimensionId) {
        try {
            Path file = cacheDirectory.resolve(sanitizeDimensionId(dimensionId) + ".cache");
            
            if (!Files.exists(file)) {
                return;
            }
            
            try (DataInputStream dis = new DataInputStream(
                    new BufferedInputStream(Files.newInputStream(file)))) {
                
                // Lire la version
                int version = dis.readInt();
                // A file with another version is left on disk untouched, and nothing from it is
                // loaded.
                if (version != 1) {
                    System.err.println("Version de cache non supportée : " + version);
                    return;
                }
                
                // Lire le nombre de chunks
                int chunkCount = dis.readInt();
                
                // Lire chaque chunk
                LRUCache<class_1923, byte[]> cache = getCacheForDimension(dimensionId);
                
                // Layout is an int version (1), an int count, then per chunk two ints and 256
                // bytes. For example, 3 chunks take 8 + 3 × (4 + 4 + 256) = 800 bytes.
                for (int i = 0; i < chunkCount; i++) {
                    int x = dis.readInt();
                    int z = dis.readInt();
                    
                    byte[] data = new byte[16 * 16];
                    int read = dis.readNBytes(data, 0, data.length);
                    
                    // A chunk is kept only when the full 16 × 16 bytes came back from this read.
                    if (read == 16 * 16) {
                        // Loading more than 4096 entries evicts the ones loaded earliest, as put
                        // goes through the same LRU limit.
                        cache.put(new class_1923(x, z), data);
                    }
                }
                
                System.out.println("Cache chargé : " + dimensionId + " (" + chunkCount + " chunks)");
            }
            
        } catch (IOException e) {
            System.err.println("Erreur lors du chargement du cache : " + e.getMessage());
        }
    }
    
    /**
     * Sauvegarde tous les caches
     */
    public void saveAll() {
        for (String dimensionId : dimensionCaches.keySet()) {
            saveDimensionCache(dimensionId);
        }
    }
    
    /**
     * Charge tous les caches disponibles
     */
    public void loadAll() {
        try (Stream<Path> files = Files.list(cacheDirectory)) {
            files
                    .filter(path -> path.toString().endsWith(".cache"))
                    .forEach(path -> {
                        String fileName = path.getFileName().toString();
                        // "minecraft_overworld.cache" redevient "minecraft:overworld"
                        String dimensionId = fileName.replace(".cache", "").replaceFirst("_", ":");
                        loadDimensionCache(dimensionId);
                    });
        } catch (IOException e) {
            System.err.println("Erreur lors du chargement des caches : " + e.getMessage());
        }
    }
    
    /**
     * Supprime le cache d'une dimension
     */
    public void clearDimension(String dimensionId) {
        // Drops only the in-memory cache. The file on disk stays, and saveAll no longer rewrites
        // it.
        dimensionCaches.remove(dimensionId);
    }
    
    /**
     * Nettoie l'identifiant de dimension pour le nom de fichier
     */
    private String sanitizeDimensionId(String dimensionId) {
        // For example, "minecraft:the_nether" becomes "minecraft_the_nether". Note that "a:b" and
        // "a/b" map to the same file.
        return dimensionId.replace(":", "_").replace("/", "_");
    }
    
    /**
     * Cache LRU (Least Recently Used)
     */
    private static class LRUCache<K, V> extends LinkedHashMap<K, V> {
        private final int maxSize;
        
        public LRUCache(int maxSize) {
            // The third argument true selects access order: get and put move an entry to the
            // newest end, which makes this an LRU rather than insertion order.
            super(16, 0.75f, true);
            this.maxSize = maxSize;
        }
        
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Runs after each insert and drops at most the single oldest entry, so the size never
            // goes above maxSize (4096).
            return size() > maxSize;
        }
        
        @Override
        public boolean isEmpty() {
            return size() == 0;
        }
        
        public Map<K, V> getAll() {
            // Returns a snapshot in hash order, not recency order, so callers can iterate without
            // touching the live map.
            return new HashMap<>(this);
        }
    }
}
