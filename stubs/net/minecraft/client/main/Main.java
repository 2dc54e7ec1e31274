// Stand-in launcher, not the real game: plays the Minecraft client's part and the obrevik:minimap
// server's. It loads the mods named by fabric.mod.json, then runs one command a line from standard
// input (README.md lists them); at the end of input the client stops.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_11909;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1588;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9779;

/**
 * Unlike Minecraft's real client entry point, which parses named command-line options and opens a
 * game window that runs its own render and tick loop, this stub draws no window and only moves
 * forward when a command asks it to. A key press fires one end-of-tick event, and a frame is
 * rendered only by the frame command, into a fixed 854 by 480 image. Server packets are built
 * locally behind a type byte and passed straight through the registered codec and receiver, with
 * no network connection at all.
 */
public final class Main {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int KEY_ESCAPE = 256;
    private static final class_8710.class_9154<?> CHANNEL =
            new class_8710.class_9154<>(class_2960.method_60655("obrevik", "minimap"));

    public final class_310 client;
    private int mouseX = WIDTH / 2;
    private int mouseY = HEIGHT / 2;

    public static void main(String[] args) throws Exception {
        // The run directory comes from the first bare argument and defaults to run, whereas the
        // real launcher takes it from its --gameDir option.
        Main host = new Main(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                host.command(line.trim());
            } catch (IOException | RuntimeException e) {
                System.out.println("error: " + line + ": " + e);
            }
        }
        host.stop();
    }

    /** Starts the client in that run directory, player at 0 64 0 in the overworld, and each client entrypoint. */
    public Main(File runDirectory) throws Exception {
        client = new class_310(runDirectory, WIDTH, HEIGHT);
        client.field_1724 = new class_746(0, 64, 0);
        client.field_1687 = new class_638(dimension("minecraft:overworld"));
        JsonObject mod = readJson("fabric.mod.json");
        readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json").entrySet()
                .forEach(entry -> class_2561.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
        }
    }

    public void command(String line) throws IOException {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "" -> { }
            case "dimension" -> client.field_1687 = new class_638(dimension(a[1]));
            case "player" -> {
                class_746 player = client.field_1724;
                player.x = Double.parseDouble(a[1]);
                player.y = Double.parseDouble(a[2]);
                player.z = Double.parseDouble(a[3]);
                player.yaw = Float.parseFloat(a[4]);
            }
            case "mob" -> {
                double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
                client.field_1687.entities.add(switch (a[1]) {
                    case "hostile" -> new class_1588(x, y, z);
                    case "passive" -> new class_1296(x, y, z);
                    default -> new class_1297(x, y, z);
                });
            }
            case "key" -> key(a[1].length() == 1 ? Character.toUpperCase(a[1].charAt(0)) : Integer.parseInt(a[1]));
            case "chunks" -> {
                int x1 = Integer.parseInt(a[2]), z1 = Integer.parseInt(a[3]);
                int x2 = Integer.parseInt(a[4]), z2 = Integer.parseInt(a[5]);
                send(0, out -> {
                    out.writeUTF(a[1]);
                    out.writeInt((Math.abs(x2 - x1) + 1) * (Math.abs(z2 - z1) + 1));
                    for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                        for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                            out.writeInt(x);
                            out.writeInt(z);
                            out.write(colours(a[6]));
                        }
                    }
                });
            }
            case "chunk" -> send(1, out -> {
                out.writeUTF(a[1]);
                out.writeInt(Integer.parseInt(a[2]));
                out.writeInt(Integer.parseInt(a[3]));
                out.write(colours(a[4]));
            });
            case "players" -> send(2, out -> {
                out.writeInt(1);
                out.writeUTF(a[1]);
                out.writeUTF(a[2]);
                out.writeDouble(Double.parseDouble(a[3]));
                out.writeDouble(Double.parseDouble(a[4]));
                out.writeDouble(Double.parseDouble(a[5]));
                out.writeUTF(a[6]);
                out.writeDouble(Double.parseDouble(a[7]));
                out.writeDouble(Double.parseDouble(a[8]));
                out.writeFloat(Float.parseFloat(a[9]));
            });
            case "packet" -> send(HexFormat.of().parseHex(a[1]));
            case "scroll" -> screen().method_25401(mouseX, mouseY, 0, Double.parseDouble(a[1]));
            case "drag" -> {
                int button = Integer.parseInt(a[1]), x = Integer.parseInt(a[2]), y = Integer.parseInt(a[3]);
                int dx = Integer.parseInt(a[4]), dy = Integer.parseInt(a[5]);
                class_437 screen = screen();
                screen.method_25402(new class_11909(x, y, button), false);
                mouseX = x + dx;
                mouseY = y + dy;
                screen.method_25403(new class_11909(mouseX, mouseY, button), dx, dy);
                screen.method_25406(new class_11909(mouseX, mouseY, button));
            }
            case "frame" -> {
                class_332 context = frame();
                ImageIO.write(context.image, "png", new File(a[1]));
                context.texts.forEach(System.out::println);
            }
            default -> System.out.println("unknown command: " + line);
        }
    }

    /** A key press, to the open screen (Escape closes it) or else to the key bindings, then one client tick. */
    public void key(int code) {
        if (client.field_1755 != null) {
            if (code == KEY_ESCAPE) {
                client.field_1755.method_25419();
            }
        } else {
            KeyBindingHelper.BINDINGS.stream().filter(binding -> binding.code == code).forEach(class_304::press);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The server's payload, through the codec registered for obrevik:minimap into its receiver. */
    public void send(byte[] data) {
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(CHANNEL).decode(new class_9129(ByteBuffer.wrap(data)));
        ClientPlayNetworking.receiver(payload.method_56479()).receive(payload, new ClientPlayNetworking.Context() { });
    }

    /** A packet of that type byte, then the fields that {@code body} writes, as the server builds it. */
    private void send(int type, PacketBody body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        body.write(out);
        send(bytes.toByteArray());
    }

    private interface PacketBody {
        void write(DataOutputStream out) throws IOException;
    }

    /** One frame: the HUD callbacks, then the open screen. */
    public class_332 frame() {
        class_332 context = new class_332(WIDTH, HEIGHT);
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() { });
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mouseX, mouseY, 0);
        }
        return context;
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    private class_437 screen() {
        if (client.field_1755 == null) {
            throw new IllegalStateException("no screen open");
        }
        return client.field_1755;
    }

    private static byte[] colours(String colour) {
        byte[] colours = new byte[256];
        Arrays.fill(colours, (byte) Integer.parseInt(colour));
        return colours;
    }

    private static class_5321 dimension(String id) {
        String[] parts = id.split(":", 2);
        return new class_5321(class_2960.method_60655(parts[0], parts[1]));
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream(resource),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
