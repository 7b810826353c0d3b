/*
 * Drives the HUD mod through a scripted client: start deletes the settings file and runs
 * Main.start once for the whole class. Each test then sends text commands through run, which hands
 * back the draw context of the last command so that its recorded draw calls can be checked. Before
 * each test the settings file is emptied and reloaded, and the same local player and two remote
 * players join; after each test the client disconnects, so every test starts from the same
 * settings and speaking list. The helpers texts, bars and box reduce a frame's calls to its
 * strings, its volume bar colours and the box around everything drawn.
 */
package de.maxhenkel.voicechat.addon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.gui.VoiceChatScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod in the stand-in client, as the loader starts it and the game calls it. */
class VoicechatAddonTest {

    /**
     * The mod's settings file; tests write it through settings and read it back to see what the
     * mod saved.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("simple-voice-hud.properties");
    /**
     * Volume bar colours in ARGB with full alpha, compared against the fill colours that bars
     * picks out.
     */
    private static final int GREEN = 0xFF00FF00;
    private static final int YELLOW = 0xFFFFFF00;
    private static final int RED = 0xFFFF0000;

    /**
     * Read once right after start, because every later settings call overwrites the file.
     */
    private static String writtenAtStart;

    @BeforeAll
    static void start() throws Exception {
        // Removing the file first makes start-up find it missing, so the defaults checked below
        // are what the mod wrote and not what an earlier run left.
        Files.deleteIfExists(CONFIG);
        Main.start();
        writtenAtStart = Files.readString(CONFIG);
    }

    @BeforeEach
    void join() throws Exception {
        // With no lines the file is empty, so every setting falls back to its default before each
        // test.
        settings();
        run("join Me", "player Alice", "player Bob");
    }

    @AfterEach
    void leave() throws Exception {
        run("disconnect");
    }

    @Test
    void startWritesTheMissingSettingsFileWithDefaults() {
        for (String line : List.of("enabled=true", "position=TOP_LEFT", "offset_x=5", "max_players=5", "scale=1.0")) {
            assertTrue(writtenAtStart.contains(line), line);
        }
    }

    @Test
    void badNumberIsLoggedAndLeavesTheLaterSettingsAsTheyWere() throws Exception {
        // max_players is set to 1 first, so the failed load below can be seen keeping it at 1
        // instead of taking the 5 written after the bad value.
        settings("max_players=1");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Autoflush sends the logged error straight into the buffer; the finally restores
        // System.err even when the load throws.
        System.setErr(new PrintStream(log, true));
        try {
            settings("offset_x=7", "spacing=oops", "max_players=5");
        } finally {
            System.setErr(stderr);
        }
        assertTrue(log.toString().contains("Failed to load config"));
        class_332 frame = run("talk Alice 8000", "talk Bob 8000", "frame");
        // Only one entry shows because max_players is still 1, and it is Bob because the newest
        // talker comes first.
        assertEquals(List.of("Bob"), texts(frame));
        // offset_x took 7, so a value read before the bad one stays applied.
        assertEquals(7, box(frame)[0]);
    }

    @Test
    void remotePlayersInTheLevelAreListedNewestFirst() throws Exception {
        // Me is the local player and Nobody never joined as a player, so only Alice and Bob count;
        // Bob talked last and so comes first.
        run("talk Me 8000", "talk Nobody 8000", "talk Alice 8000 proximity", "talk Bob 1000");
        List<SpeakingPlayer> players = VoiceActivityManager.getInstance().getSpeakingPlayers();
        assertEquals(List.of("Bob", "Alice"), players.stream().map(SpeakingPlayer::getName).toList());
        assertEquals("proximity", players.get(1).getCategory());
        // The level is 20 log10 of the peak over 32767, as TalkCache computes it: a peak of 8000
        // gives about -12.25 dB.
        assertEquals(20 * Math.log10(8000 / 32767D), players.get(1).getAudioLevel(), 1e-9);
    }

    @Test
    void categoryIsKeptWhenAnUpdateHasNone() throws Exception {
        // An update without a category keeps the earlier category; an update with one replaces it.
        run("talk Alice 8000 proximity", "talk Alice 8000");
        assertEquals("proximity", VoiceActivityManager.getInstance().getSpeakingPlayers().get(0).getCategory());
        run("talk Alice 8000 group");
        assertEquals("group", VoiceActivityManager.getInstance().getSpeakingPlayers().get(0).getCategory());
    }

    @Test
    void tickDropsPlayersWhoseTalkingTimedOut() throws Exception {
        run("talk Alice 8000", "tick");
        assertEquals(1, VoiceActivityManager.getInstance().getSpeakingPlayers().size());
        // 300 ms is past TalkCache's 250 ms talking timeout, so this tick drops Alice.
        run("sleep 300", "tick");
        assertTrue(VoiceActivityManager.getInstance().getSpeakingPlayers().isEmpty());
    }

    @Test
    void disconnectEmptiesTheList() throws Exception {
        run("talk Alice 8000", "disconnect");
        assertTrue(VoiceActivityManager.getInstance().getSpeakingPlayers().isEmpty());
    }

    @Test
    void frameDrawsHeadsNamesAndCategory() throws Exception {
        class_332 frame = run("talk Alice 8000 proximity", "talk Bob 1000", "frame");
        assertEquals(List.of("Bob", "Alice", "proximity"), texts(frame));
        assertEquals(0xFFAAAAAA, frame.calls.stream().filter(call -> "proximity".equals(call.text())).findFirst().orElseThrow().color());
        assertEquals(4, frame.calls.stream().filter(call -> call.kind().equals("texture")).count());
    }

    @Test
    void nothingIsDrawnWhenDisabledHiddenOrWithNoPlayersAllowed() throws Exception {
        run("talk Alice 8000");
        // Each settings call rewrites the whole file, so enabled is back at its default once only
        // max_players=0 is written.
        settings("enabled=false");
        assertTrue(run("frame").calls.isEmpty());
        settings("max_players=0");
        assertTrue(run("frame").calls.isEmpty());
        settings();
        // hud flips the HUD's hidden state: the first call hides it and the next shows it again.
        assertTrue(run("hud", "frame").calls.isEmpty());
        assertTrue(run("hud", "frame").calls.size() > 0);
    }

    @Test
    void entriesShiftRightOfTheGroupIconsAndAnIsolatedGroupEmptiesTheList() throws Exception {
        run("talk Alice 8000", "group normal 3");
        // With a group, entries move right of the group icons: offset 5, 4 px before and after the
        // icon strip, which is 20 wide standing up and 64 lying flat.
        assertEquals(5 + 4 + 20 + 4, box(run("frame"))[0]);
        run("voiceconfig groupPlayerIconOrientation HORIZONTAL");
        assertEquals(5 + 4 + 64 + 4, box(run("frame"))[0]);
        run("voiceconfig groupPlayerIconOrientation VERTICAL");
        settings("position=TOP_RIGHT");
        // At TOP_RIGHT the right edge sits the offset in from the 427 px wide screen.
        assertEquals(427 - 5, box(run("frame"))[2]);
        // At scale 0.5 only the offset is halved: (5 + 2 * 28) / 2 = 30.5, drawn from 31.
        settings("scale=0.5");
        assertEquals(31, box(run("frame"))[0]);
        // In an isolated group the tick leaves nobody listed, even though Alice is still in the
        // level.
        run("group isolated", "tick");
        assertTrue(VoiceActivityManager.getInstance().getSpeakingPlayers().isEmpty());
    }

    @Test
    void toggleOnTheVoiceChatMenuFlipsSavesAndRelabels() throws Exception {
        // A screen other than the voice chat menu gets no button from AFTER_INIT.
        class_437 otherScreen = new class_437();
        ScreenEvents.AFTER_INIT.invoker().afterInit(class_310.method_1551(), otherScreen, 427, 240);
        assertTrue(Screens.getButtons(otherScreen).isEmpty());

        class_4185 toggle = Screens.getButtons(openMenu()).get(0);
        // VoiceChatScreen puts its 200x80 panel at 113,80 in a 427x240 window, and the toggle sits
        // inside that panel.
        assertEquals("button \"HUD: On\" 185,134 54x20", toggle.toString());
        toggle.press();
        assertTrue(toggle.toString().contains("\"HUD: Off\""));
        // Pressing saves at once: the file now holds enabled=false, and the next frame draws
        // nothing.
        assertTrue(Files.readString(CONFIG).contains("enabled=false"));
        assertTrue(run("talk Alice 8000", "frame").calls.isEmpty());
    }

    @Test
    void hoveringTheToggleDrawsThePreview() throws Exception {
        VoiceChatScreen screen = openMenu();
        class_4185 toggle = Screens.getButtons(screen).get(0);

        // 190,140 lies inside the button's area of 185..239 by 134..154; the later point at 10,10
        // does not.
        toggle.mouseAt(190, 140);
        class_332 hovered = new class_332();
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, hovered, 190, 140, 0);
        assertEquals("tooltip", hovered.calls.get(0).kind());
        assertEquals(List.of("Preview of a talking player", "tvinch_"), texts(hovered));

        toggle.mouseAt(10, 10);
        class_332 away = new class_332();
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, away, 10, 10, 0);
        assertTrue(away.calls.isEmpty());
    }

    @Test
    void cornersTakeTheOffsetAndScale() throws Exception {
        run("talk Alice 8000");
        settings("position=TOP_LEFT", "offset_x=10", "offset_y=20");
        // One entry is 60 wide and 22 tall, placed 10 across and 20 down from the top left corner.
        assertArrayEquals(new int[] {10, 20, 70, 42}, box(run("frame")));
        settings("position=TOP_RIGHT", "offset_x=10", "offset_y=20");
        // Right corner: 427 - 10 - 60 = 357 for the left edge.
        assertArrayEquals(new int[] {357, 20, 417, 42}, box(run("frame")));
        settings("position=BOTTOM_LEFT", "offset_x=10", "offset_y=20");
        // Bottom corner: 240 - 20 - 22 = 198 for the top edge.
        assertArrayEquals(new int[] {10, 198, 70, 220}, box(run("frame")));
        // 427x240 at scale 2 is 213x120: x 213 - 10 - 60 = 143, y 120 - 20 - 22 = 78, both doubled.
        settings("position=BOTTOM_RIGHT", "offset_x=10", "offset_y=20", "scale=2.0");
        assertArrayEquals(new int[] {286, 156, 406, 200}, box(run("frame")));
    }

    @Test
    void spacingGoesOnlyBetweenEntries() throws Exception {
        settings("position=BOTTOM_LEFT", "spacing=2");
        // Two 22 px entries with one 2 px gap end 5 above the bottom, so the top is 189 and no gap
        // follows the last entry.
        assertArrayEquals(new int[] {5, 240 - 5 - 22 - 2 - 22, 65, 235}, box(run("talk Alice 8000", "talk Bob 8000", "frame")));
    }

    @Test
    void volumeBarTurnsYellowThenRedAtTheThresholds() throws Exception {
        // 56 px bar: green up to 47 px, yellow up to 53 px, red past that.
        assertEquals(List.of(GREEN), bars(run("talk Alice 1000", "frame")));
        assertEquals(List.of(GREEN, YELLOW), bars(run("talk Alice 8000", "frame")));
        assertEquals(List.of(GREEN, YELLOW, RED), bars(run("talk Alice 30000", "frame")));
    }

    /**
     * Fires AFTER_INIT the way the game would after opening the menu, so the mod can add its
     * toggle to this screen.
     */
    private static VoiceChatScreen openMenu() {
        VoiceChatScreen screen = new VoiceChatScreen(427, 240);
        ScreenEvents.AFTER_INIT.invoker().afterInit(class_310.method_1551(), screen, 427, 240);
        return screen;
    }

    /**
     * Runs the commands in order and returns the draw context of the last one; with no commands it
     * returns null.
     */
    private static class_332 run(String... commands) throws InterruptedException {
        class_332 context = null;
        for (String command : commands) {
            context = Main.run(command);
        }
        return context;
    }

    /** Writes the settings file with these lines, the rest left to the defaults, and loads it. */
    private static void settings(String... lines) throws Exception {
        // Files.write with no lines leaves an empty file; load has to run after the write, or the
        // mod keeps its previous values.
        Files.write(CONFIG, List.of(lines));
        VoicechatAddonConfig.getInstance().load();
    }

    private static List<String> texts(class_332 context) {
        return context.calls.stream().filter(call -> call.kind().equals("text")).map(class_332.Call::text).toList();
    }

    /** The colours of the volume bar's pieces, the 2 px high fills. */
    private static List<Integer> bars(class_332 context) {
        // Height 2 is the only test applied, so any other fill that is 2 px high would be counted
        // too.
        return context.calls.stream().filter(call -> call.kind().equals("fill") && call.y2() - call.y1() == 2).map(class_332.Call::color).toList();
    }

    /** Left, top, right and bottom of everything drawn. */
    private static int[] box(class_332 context) {
        // orElseThrow throws NoSuchElementException when nothing was drawn, so call this only on a
        // frame that has calls.
        return new int[] {
                context.calls.stream().mapToInt(class_332.Call::x1).min().orElseThrow(),
                context.calls.stream().mapToInt(class_332.Call::y1).min().orElseThrow(),
                context.calls.stream().mapToInt(class_332.Call::x2).max().orElseThrow(),
                context.calls.stream().mapToInt(class_332.Call::y2).max().orElseThrow()};
    }
}
