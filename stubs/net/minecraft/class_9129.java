// Stand-in for Minecraft's RegistryByteBuf (class_9129), not the real game: bytes in a ByteBuffer.
package net.minecraft;

import java.nio.ByteBuffer;

public class class_9129 {
    private final ByteBuffer buffer;

    public class_9129(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int readableBytes() {
        return buffer.remaining();
    }

    public void method_52979(byte[] destination) {
        buffer.get(destination);
    }

    public void method_52983(byte[] source) {
        buffer.put(source);
    }
}
