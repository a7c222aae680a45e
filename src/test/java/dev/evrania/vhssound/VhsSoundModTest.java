/*
 * Loads the mod's client entrypoint once, then in each test writes shaderpacks/VHSShader.txt into
 * a fresh temporary game directory, captures standard output and drives one shared client with the
 * same commands and end-of-tick callbacks the launcher uses. The sound manager prints one timed
 * line per play or stop, and lines() strips the time so tests compare bare text. Each test must
 * call start() first: it points fabric.gameDir at the new directory, redirects output, clears the
 * world, keys and screen left by the last test, and ticks once before emptying the buffer. Each
 * tick sleeps 50 ms, so tick counts follow real time.
 */
package dev.evrania.vhssound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod as the stand-in client does: loaded once, ticked through END_CLIENT_TICK, typed commands. */
class VhsSoundModTest {
    /**
     * Expected lines in the sound manager's format: the event id, volume and pitch as floats, and
     * a trailing loop for repeating instances.
     */
    private static final String START = "play vhssound:tape_start volume=1.0 pitch=1.0";
    private static final String CLICK = "play vhssound:beep volume=0.7 pitch=1.0";
    private static final String LOOP = "play vhssound:tape_loop volume=0.5 pitch=1.0 loop";
    private static final String WARN = "play vhssound:beep volume=0.6 pitch=1.0 loop";
    private static final String POWER_DOWN = "play vhssound:power_down volume=1.0 pitch=1.0";
    private static final PrintStream STDOUT = System.out;
    /**
     * Shared by every test, like the single mod load, so start() has to clear its world, held keys
     * and screen between tests.
     */
    private static final class_310 CLIENT = new class_310();

    /**
     * JUnit gives each test a new directory, so one test's settings file is never read by the
     * next.
     */
    @TempDir
    Path gameDir;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeAll
    static void loadOnce() throws Exception {
        // Only once for the whole class, since each call runs onInitializeClient again.
        Main.loadMods();
    }

    @AfterEach
    void restoreOut() {
        System.setOut(STDOUT);
    }

    /** Writes the settings, leaves any world from an earlier test and starts reading the sound lines afresh. */
    private void start(String settings) throws Exception {
        writeSettings(settings);
        // FabricLoader.getGameDir() reads this property, so the settings file of this test is the
        // one found.
        System.setProperty("fabric.gameDir", gameDir.toString());
        System.setOut(new PrintStream(out, true));
        // The tick after this lets the mod react to the cleared state, such as stopping loops,
        // before those lines are discarded.
        type("leave", "keys", "screen");
        tick(1);
        out.reset();
    }

    private void writeSettings(String settings) throws Exception {
        Files.createDirectories(gameDir.resolve("shaderpacks"));
        Files.writeString(gameDir.resolve("shaderpacks/VHSShader.txt"), settings);
    }

    private void type(String... commands) {
        // An unknown or failing command prints a message into the captured output, where it would
        // show up in lines().
        for (String command : commands) Main.command(CLIENT, command);
    }

    private void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            // Calls every registered end-of-tick listener; the 50 ms sleep keeps time-based steps
            // moving as at 20 ticks a second.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
            Thread.sleep(50);
        }
    }

    /** Ticks until the line is played or stopped, or ten seconds pass. */
    private void tickUntil(String line) throws InterruptedException {
        // 200 ticks of at least 50 ms give the ten seconds; the assert after reports every line
        // seen when the wait ran out.
        for (int i = 0; i < 200 && !lines().contains(line); i++) tick(1);
        assertTrue(lines().contains(line), line + " in " + lines());
    }

    /** Sound lines written so far, without their time. */
    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        // A printed line such as 1.25 play vhssound:beep volume=0.7 pitch=1.0 keeps only what
        // follows the first space.
        for (String line : out.toString().split("\n")) if (!line.isEmpty()) lines.add(line.substring(line.indexOf(' ') + 1));
        return lines;
    }

    private long count(String line) {
        return lines().stream().filter(line::equals).count();
    }

    @Test
    void loadingRegistersTheSoundsAndHooksTheTick() throws Exception {
        for (String name : List.of("tape_start", "tape_loop", "beep", "power_down")) {
            assertNotNull(class_7923.field_41172.method_10223(new class_2960("vhssound", name)), name);
        }
        start("");
        type("join");
        tick(1);
        assertTrue(lines().contains(LOOP), lines().toString());
    }

    @Test
    void joiningStartsTheTimelineAndKeepsTheLoop() throws Exception {
        // Percent settings: 90, 40 and 30 become volumes 0.9, 0.4 and 0.3.
        start("VOL_TAPE_START=90\nVOL_START_CLICK=40\nVOL_TAPE_LOOP=30\n");
        type("join");
        tick(1);
        assertEquals(List.of("play vhssound:tape_start volume=0.9 pitch=1.0", "play vhssound:beep volume=0.4 pitch=1.0",
                "play vhssound:tape_loop volume=0.3 pitch=1.0 loop"), lines());
        // stopall empties the set of playing loops without printing, so a second tape_loop play
        // shows the mod restarting the loop.
        type("stopall");
        tick(1);
        assertEquals(2, count("play vhssound:tape_loop volume=0.3 pitch=1.0 loop"));
    }

    @Test
    void lowBatteryLoopsTheWarningBesideTheTape() throws Exception {
        // 0.03 minutes is 1.8 s; a third, 0.6 s, left means 1.2 s after joining, and 1150 ms
        // allows 50 ms of slack.
        start("BATTERY_MINUTES=0.03\n");
        long joined = System.currentTimeMillis();
        type("join");
        tickUntil(WARN);
        assertTrue(System.currentTimeMillis() - joined >= 1150, "the warning starts at a third of 1.8 s left");
        assertFalse(lines().contains("stop vhssound:tape_loop"), lines().toString());
        type("stopall");
        tick(1);
        // The warning loop is restarted after stopall as well.
        assertEquals(2, count(WARN));
    }

    @Test
    void emptyBatteryPowersDownOnceThenSilence() throws Exception {
        // 0.02 minutes is 1.2 s; at empty the beep and tape loop stop, then power_down plays, in
        // that order.
        start("BATTERY_MINUTES=0.02\n");
        type("join");
        tickUntil(POWER_DOWN);
        List<String> end = lines().subList(lines().size() - 3, lines().size());
        assertEquals(List.of("stop vhssound:beep", "stop vhssound:tape_loop", POWER_DOWN), end);
        int size = lines().size();
        // About a second more must add no line: power_down plays once and nothing restarts.
        tick(20);
        assertEquals(size, lines().size(), lines().toString());
    }

    @Test
    void batteryOfZeroOrBelowNeverRunsOut() throws Exception {
        // Zero and a negative length both mean the battery never drains, so five ticks give only
        // the three start lines.
        for (String minutes : List.of("0", "-1")) {
            start("BATTERY_MINUTES=" + minutes + "\n");
            type("join");
            tick(5);
            assertEquals(List.of(START, CLICK, LOOP), lines(), minutes);
        }
    }

    @Test
    void f3rAndClosingTheShaderPackScreenReset() throws Exception {
        start("");
        type("join");
        tick(1);
        // 292 and 82 are the GLFW codes for F3 and R; holding both restarts the timeline, seen as
        // a second tape_start.
        type("keys 292 82");
        tick(5);
        type("keys");
        tick(1);
        // Holding F3 alone after release must not restart again.
        type("keys 292");
        tick(1);
        assertEquals(2, count(START));
        // Opening and closing a plain screen does not restart.
        type("screen net.minecraft.class_437");
        tick(1);
        type("screen");
        tick(1);
        assertEquals(2, count(START));
        // Closing a screen of this class restarts the timeline a third time.
        type("screen net.shaderpack.ShaderPackScreen");
        tick(1);
        type("screen");
        tick(1);
        assertEquals(3, count(START));
        // Each of the two restarts stopped the running tape loop first.
        assertEquals(2, count("stop vhssound:tape_loop"));
    }

    @Test
    void leavingStopsTheLoopsAndJoiningStartsAFreshTimeline() throws Exception {
        start("BATTERY_MINUTES=0.03\n");
        type("join");
        tickUntil(WARN);
        out.reset();
        type("leave");
        tick(1);
        // Leaving stops both loops, tape first, and plays nothing.
        assertEquals(List.of("stop vhssound:tape_loop", "stop vhssound:beep"), lines());
        type("join");
        // Three ticks are far below the 1.2 s before the warning, so only the start lines follow.
        tick(3);
        assertEquals(List.of("stop vhssound:tape_loop", "stop vhssound:beep", START,
                CLICK, LOOP), lines());
    }

    @Test
    void settingsEditsApplyAndBadValuesFallBack() throws Exception {
        // The comment line and the keyless line are ignored, zero drops tape_start altogether, and
        // loud falls back so the click keeps 0.7 and the loop 0.5.
        start("# VOL_TAPE_LOOP=10\n=20\nVOL_TAPE_START=0\nVOL_START_CLICK=loud\n");
        type("join");
        tick(1);
        assertEquals(List.of(CLICK, LOOP), lines());
        // A rewritten file is picked up without rejoining: the loop is stopped and replayed at
        // 0.2.
        writeSettings("VOL_TAPE_LOOP=20\n");
        tickUntil("play vhssound:tape_loop volume=0.2 pitch=1.0 loop");
        assertTrue(lines().contains("stop vhssound:tape_loop"));
        out.reset();
        writeSettings("VOL_TAPE_LOOP=0\n");
        tickUntil("stop vhssound:tape_loop");
        type("stopall");
        tick(2);
        // At volume 0 the loop stays stopped after stopall and is not replayed.
        assertEquals(List.of("stop vhssound:tape_loop"), lines());
    }
}
