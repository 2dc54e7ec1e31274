/*
 * Receives the mod's server-to-client payloads and applies them to the client's chunk colour cache
 * and to the shared MinimapState. register() binds MinimapPayload and its codec, which passes the
 * raw bytes through untouched, and installs a receiver that hands those bytes to handlePacket.
 * handlePacket dispatches to a reader for a chunk batch, a single chunk or a list of player
 * positions. Any exception while parsing is caught and logged, so a malformed payload stops at the
 * failing field, and everything stored before that point stays in the cache and state.
 */
package fr.obrevik.minimap.network;

import fr.obrevik.minimap.AdvancedMinimapClient;
import fr.obrevik.minimap.data.ChunkCache;
import fr.obrevik.minimap.data.MinimapState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client-side reader for the "obrevik:minimap" channel. Each payload is one type byte followed
 * by fields in DataInputStream format, which is big-endian and uses modified UTF-8 strings.
 */
public class ServerPacketHandler {

    // Canal de communication avec le serveur
    private static final class_2960 CHANNEL_ID = class_2960.method_60655("obrevik", "minimap");

    /**
     * Record pour le payload personnalisé
     */
    public record MinimapPayload(byte[] data) implements class_8710 {
        /**
         * The payload identifier bound to CHANNEL_ID; method_56479 returns it for every instance.
         */
        public static final class_8710.class_9154<MinimapPayload> ID =
                new class_8710.class_9154<>(CHANNEL_ID);

        /**
         * Adds no framing of its own: decode takes every readable byte and encode writes the array
         * back as is, so the layout inside is defined entirely by handlePacket and the readers
         * below.
         */
        public static final class_9139<class_9129, MinimapPayload> CODEC =
                new class_9139<>() {
                    @Override
                    public MinimapPayload decode(class_9129 buf) {
                        // The array is sized from readableBytes before the copy, so the buffer is
                        // emptied. An empty payload gives a zero-length array, on which readByte
                        // in handlePacket throws and the packet is only logged.
                        byte[] data = new byte[buf.readableBytes()];
                        buf.method_52979(data);
                        return new MinimapPayload(data);
                    }

                    @Override
                    public void encode(class_9129 buf, MinimapPayload payload) {
                        buf.method_52983(payload.data);
                    }
                };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Enregistre le gestionnaire de packets
     */
    public static void register() {
        // Enregistrer le payload type
        PayloadTypeRegistry.playS2C().register(MinimapPayload.ID, MinimapPayload.CODEC);

        // Enregistrer le handler
        ClientPlayNetworking.registerGlobalReceiver(MinimapPayload.ID, (payload, context) -> {
            handlePacket(payload.data());
        });

        System.out.println("[AdvancedMinimap] Packet handler enregistré pour le channel: " + CHANNEL_ID);
    }

    /**
     * Traite les packets reçus du serveur
     */
    private static void handlePacket(byte[] data) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             DataInputStream dis = new DataInputStream(bais)) {

            byte packetType = dis.readByte();

            // Unknown type values are logged, and the rest of the payload is left unread.
            switch (packetType) {
                case 0x00 -> handleChunkBatch(dis);
                case 0x01 -> handleSingleChunk(dis);
                case 0x02 -> handlePlayerData(dis);
                default -> System.err.println("[AdvancedMinimap] Type de packet inconnu: " + packetType);
            }

        } catch (Exception e) {
            System.err.println("[AdvancedMinimap] Erreur lors du traitement du packet: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gère les batches de chunks
     */
    private static void handleChunkBatch(DataInputStream dis) throws Exception {
        // After the type byte a batch holds a UTF world id, an int count, then count records of
        // int chunkX, int chunkZ and 256 colour bytes, 264 bytes per record; a count of 0 reads no
        // records but still raises the loading flag.
        String worldId = dis.readUTF();
        int chunkCount = dis.readInt();

        ChunkCache cache = AdvancedMinimapClient.getChunkCache();

        // Mettre à jour l'état de chargement
        MinimapState.INSTANCE.setLoadingChunks(true);
        // Progress accumulates across batches: total grows by this batch's count and loaded
        // continues from its previous value. For example, with loaded 50 and total 50 before a
        // batch of 30, total becomes 80 and loaded climbs from 51 to 80 as the records are read.
        int currentLoaded = MinimapState.INSTANCE.getLoadedChunks();
        MinimapState.INSTANCE.setTotalChunks(MinimapState.INSTANCE.getTotalChunks() + chunkCount);

        // Loaded is updated after each stored chunk, so if a read fails partway through a batch,
        // loaded stays below total and the loading flag remains set.
        for (int i = 0; i < chunkCount; i++) {
            int chunkX = dis.readInt();
            int chunkZ = dis.readInt();

            // Lire les données de couleur (256 pixels = 16x16)
            byte[] colorData = new byte[256];
            // readFully throws EOFException when fewer than 256 bytes remain, which aborts the
            // rest of the batch through the catch in handlePacket.
            dis.readFully(colorData);

            // Stocker dans le cache
            cache.putChunk(worldId, chunkX, chunkZ, colorData);

            // Mettre à jour la progression
            MinimapState.INSTANCE.setLoadedChunks(currentLoaded + i + 1);
        }

        System.out.println(String.format(
                "[AdvancedMinimap] Reçu %d chunks pour le monde %s (total: %d/%d)",
                chunkCount, worldId, MinimapState.INSTANCE.getLoadedChunks(),
                MinimapState.INSTANCE.getTotalChunks()
        ));

        // Vérifier si le chargement est terminé
        if (MinimapState.INSTANCE.getLoadedChunks() >= MinimapState.INSTANCE.getTotalChunks()) {
            MinimapState.INSTANCE.setLoadingChunks(false);
            System.out.println("[AdvancedMinimap] Chargement des chunks terminé !");

            // Sauvegarder le cache de la dimension
            cache.saveDimensionCache(worldId);
        }
    }

    /**
     * Gère un chunk unique mis à jour
     */
    private static void handleSingleChunk(DataInputStream dis) throws Exception {
        // Same record as a batch entry but with its own world id and no count; it leaves the
        // loading counters untouched.
        String worldId = dis.readUTF();
        int chunkX = dis.readInt();
        int chunkZ = dis.readInt();

        byte[] colorData = new byte[256];
        dis.readFully(colorData);

        ChunkCache cache = AdvancedMinimapClient.getChunkCache();
        cache.putChunk(worldId, chunkX, chunkZ, colorData);

        System.out.println(String.format(
                "[AdvancedMinimap] Chunk mis à jour: %s @ (%d, %d)",
                worldId, chunkX, chunkZ
        ));
    }

    /**
     * Gère les données des autres joueurs
     */
    private static void handlePlayerData(DataInputStream dis) throws Exception {
        // Each player record is the UUID as a UTF string, the name, x, y and z as doubles, the
        // dimension string, health and max health as doubles, then yaw as a float. UUID.fromString
        // throws on a malformed string, ending the loop, while players read before it keep their
        // updates.
        int playerCount = dis.readInt();

        MinimapState state = MinimapState.INSTANCE;

        for (int i = 0; i < playerCount; i++) {
            UUID uuid = UUID.fromString(dis.readUTF());
            String name = dis.readUTF();
            double x = dis.readDouble();
            double y = dis.readDouble();
            double z = dis.readDouble();
            String dimension = dis.readUTF();
            double health = dis.readDouble();
            double maxHealth = dis.readDouble();
            float yaw = dis.readFloat();

            state.updatePlayer(uuid, name, x, y, z, dimension, health, maxHealth, yaw);
        }
    }
}
