// Stand-in for the Minecraft client with Fabric Loader and the voice chat mod: starts the mods as the loader
// does, then plays a session from commands, one a line (see README).
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import de.maxhenkel.voicechat.VoicechatClient;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.gui.VoiceChatScreen;
import de.maxhenkel.voicechat.voice.client.ClientManager;
import de.maxhenkel.voicechat.voice.client.ClientPlayerStateManager;
import de.maxhenkel.voicechat.voice.common.ClientGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;

/**
 * Instead of starting the game, runs every mod's client entrypoint, then reads commands from
 * standard input, one a line, skipping blank lines and lines starting with #. Each command drives
 * the shared client singleton and fires the Fabric events a running client would. A command that
 * throws a runtime exception prints it and the session goes on. The level, connection and local
 * player exist only between join and disconnect.
 */
public final class Main {

    private static final class_310 CLIENT = class_310.method_1551();
    private static final int WIDTH = CLIENT.method_22683().method_4486();
    private static final int HEIGHT = CLIENT.method_22683().method_4502();

    private static class_437 screen;

    public static void main(String[] args) throws IOException, InterruptedException {
        System.out.println("window " + WIDTH + "x" + HEIGHT);
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** As the loader: creates each mod's client entrypoint and initializes it. */
    public static void start() {
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /** Runs one command; answers the draw context of a frame or of the open screen, which it prints, or null. */
    public static class_332 run(String command) throws InterruptedException {
        String[] words = command.split("\\s+");
        class_332 context = null;
        switch (words[0]) {
            case "join" -> {
                // The level and connection are replaced before entering, since enter adds the
                // player to both; player before any join fails with a null pointer.
                CLIENT.field_1687 = new class_638();
                CLIENT.networkHandler = new class_634();
                CLIENT.field_1724 = enter(words[1]);
                ClientManager.connect(CLIENT.field_1724.method_5667());
            }
            case "player" -> enter(words[1]);
            case "talk" -> {
                // The packet repeats one sample value, taken from the second word.
                short[] packet = new short[960];
                Arrays.fill(packet, Short.parseShort(words[2]));
                ClientManager.getClient().getTalkCache().updateLevel(uuid(words[1]), words.length > 3 ? words[3] : null, false, packet);
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
                }
            }
            case "sleep" -> Thread.sleep(Long.parseLong(words[1]));
            case "frame" -> {
                context = new class_332();
                HudRenderCallback.EVENT.invoker().onHudRender(context, 0);
            }
            case "group" -> group(words);
            case "voiceconfig" -> {
                VoicechatClient.ClientConfig config = VoicechatClient.CLIENT_CONFIG;
                switch (words[1]) {
                    case "groupPlayerIconPosX" -> config.groupPlayerIconPosX.set(Integer.parseInt(words[2]));
                    case "groupHudIconScale" -> config.groupHudIconScale.set(Double.parseDouble(words[2]));
                    case "groupPlayerIconOrientation" -> config.groupPlayerIconOrientation.set(VoicechatClient.GroupPlayerIconOrientation.valueOf(words[2]));
                    default -> throw new IllegalArgumentException("no voice chat setting " + words[1]);
                }
            }
            case "hud" -> {
                CLIENT.field_1690.field_1842 = !CLIENT.field_1690.field_1842;
                System.out.println("HUD " + (CLIENT.field_1690.field_1842 ? "hidden" : "shown"));
            }
            case "menu" -> {
                screen = new VoiceChatScreen(WIDTH, HEIGHT);
                ScreenEvents.AFTER_INIT.invoker().afterInit(CLIENT, screen, WIDTH, HEIGHT);
                Screens.getButtons(screen).forEach(System.out::println);
            }
            case "mouse" -> {
                int x = Integer.parseInt(words[1]);
                int y = Integer.parseInt(words[2]);
                buttons().forEach(button -> button.mouseAt(x, y));
                context = new class_332();
                ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, x, y, 0);
            }
            case "click" -> {
                for (class_4185 button : buttons()) {
                    if (button.mouseAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]))) {
                        button.press();
                    }
                }
                buttons().forEach(System.out::println);
            }
            case "disconnect" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(CLIENT.networkHandler, CLIENT);
                CLIENT.field_1687 = null;
                CLIENT.field_1724 = null;
                CLIENT.networkHandler = null;
                ClientManager.connect(null);
                screen = null;
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
        if (context != null) {
            System.out.println(context.calls.size() + " draw calls");
            context.calls.forEach(System.out::println);
        }
        return context;
    }

    /** A player enters the level and the player list. */
    private static class_1657 enter(String name) {
        GameProfile profile = new GameProfile(uuid(name), name);
        class_1657 player = new class_1657(profile);
        CLIENT.field_1687.addPlayer(player);
        CLIENT.networkHandler.addPlayer(profile);
        return player;
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** group TYPE [MEMBERS] puts the local player in a new group; group none leaves it. */
    private static void group(String[] words) {
        ClientPlayerStateManager state = ClientManager.getPlayerStateManager();
        if (words[1].equals("none")) {
            state.setGroupID(null);
            return;
        }
        List<UUID> members = new ArrayList<>(List.of(state.getOwnID()));
        // The count includes the local player: group open 3 adds two random members, and a count
        // of 1 or less adds none.
        for (int i = words.length > 2 ? Integer.parseInt(words[2]) : 1; i > 1; i--) {
            members.add(UUID.randomUUID());
        }
        ClientGroup group = new ClientGroup(UUID.randomUUID(), Group.Type.valueOf(words[1].toUpperCase(Locale.ROOT)), members);
        ClientManager.getGroupManager().addGroup(group);
        state.setGroupID(group.getId());
    }

    private static List<class_4185> buttons() {
        return Screens.getButtons(Objects.requireNonNull(screen, "no screen is open"));
    }
}
