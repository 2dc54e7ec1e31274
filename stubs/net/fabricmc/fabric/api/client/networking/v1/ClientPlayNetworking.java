// Stand-in for Fabric API's ClientPlayNetworking, not the real API: the receiver of each payload id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                      PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static PlayPayloadHandler<class_8710> receiver(class_8710.class_9154<?> id) {
        return (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Empty in this stub; Fabric API's Context gives access to the client and the player.
     */
    public interface Context {
    }
}
