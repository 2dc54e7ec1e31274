// Stand-in for Minecraft's PacketCodec (class_9139), not the real game.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
