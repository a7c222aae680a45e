package dev.evrania.vhssound;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_7923;

/**
 * Plays the VHS camera sounds on a wall-clock timeline that starts when a world
 * is joined:
 *
 *   1. Timeline start -> tape_start cue + start click, tape loop begins (REC for 3s)
 *   2. Running -> tape loop keeps playing
 *   3. Battery charge at or below one third -> looping warning beep
 *   4. Battery empty -> power_down cue, 0.5s blackout, then silence
 *   5. F3+R or leaving the shader pack screen resets the timeline.
 *
 * Battery length and volumes are read from shaderpacks/VHSShader.txt.
 */
public class VhsSoundMod implements ClientModInitializer {
    public static final String MOD_ID = "vhssound";

    private static final float REC_SECONDS = 3.0f;       // REC phase length at timeline start
    private static final float BLACKOUT_SECONDS = 0.5f;  // blackout length after the battery runs out
    private static final float DEFAULT_BATTERY_MINUTES = 10.0f;
    private static final float CRITICAL_CHARGE = 1f / 3f; // charge at which the warning starts

    private static class_3414 TAPE_START;   // one-shot cue played when the timeline starts
    private static class_3414 TAPE_LOOP;    // tape ambience loop
    private static class_3414 BEEP;         // start click and low-battery warning loop
    private static class_3414 POWER_DOWN;   // camera power-off cue, plays on blackout

    private enum Phase { INSERTING, PLAYING, WARNING, BLACKOUT, DEAD }

    private long timelineStartMs = 0;     // wall-clock start of the current timeline
    private Phase phase = Phase.INSERTING;

    private float batterySeconds = DEFAULT_BATTERY_MINUTES * 60f; // cached from shader settings file

    private SimpleLoopSound tapeLoop;     // the actual looping sound instance, null when stopped
    private SimpleLoopSound warnLoop;     // the warning beep loop, null when stopped
    private boolean reloadComboHeld = false; // F3+R held on the previous tick
    private String lastScreen = "";       // class name of the screen open on the previous tick
    private boolean started = false;

    private float volLoop = 0.5f;     // tape loop volume, from shader settings
    private float volStart = 1.0f;   // tape start cue volume, from shader settings
    private float volPowerDown = 1.0f;   // power-down cue volume (0 = shut it off)
    private float volWarn = 0.6f;   // low-battery warning beep volume (0 = silent)
    private float volStartClick = 0.7f; // click played with the tape start cue
    private long settingsStamp = 0;       // mtime of shader settings file we last read
    private int settingsPoll = 0;

    @Override
    public void onInitializeClient() {
        TAPE_START = register("tape_start");
        TAPE_LOOP = register("tape_loop");
        BEEP = register("beep");
        POWER_DOWN = register("power_down");
        // Registered once per client. END_CLIENT_TICK fires about 20 times a second, which is what
        // the settings poll counts on.
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private static class_3414 register(String name) {
        class_2960 id = new class_2960(MOD_ID, name);
        // Each event id is namespaced by MOD_ID, e.g. "vhssound:tape_loop". The same id is used as
        // the registry key and as the sound's location.
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private void tick(class_310 client) {
        // No world: silence everything and restart the timeline on the next join.
        if (client.field_1687 == null || client.field_1724 == null) {
            stopLoop(client);
            stopWarn(client);
            // Clearing the flag makes the next world join start a fresh timeline with the start
            // cue.
            started = false;
            return;
        }

        if (!started) {
            resetTimeline(client);
            started = true;
        }

        detectShaderReload(client);

        // Re-read the settings file about once a second; restart loops so new volumes apply.
        if (++settingsPoll >= 20) {
            settingsPoll = 0;
            if (refreshSettings()) restartLoops(client);
        }

        // Wall-clock time, so the battery keeps draining while the game is paused or lagging.
        float t = (System.currentTimeMillis() - timelineStartMs) / 1000f;
        advance(client, t);
    }

    /** Resets the timeline on the F3+R press edge or when the shader pack screen is closed. */
    private void detectShaderReload(class_310 client) {
        long window = client.method_22683().method_4490();
        boolean combo = class_3675.method_15987(window, 292) && class_3675.method_15987(window, 82); // F3 + R
        // Resets only on the press edge. Holding F3+R resets once, not every tick.
        if (combo && !reloadComboHeld) resetTimeline(client);
        reloadComboHeld = combo;

        String screen = client.field_1755 == null ? "" : client.field_1755.getClass().getName();
        // lastScreen is updated only when the screen changes. Closing a screen whose class name
        // contains "ShaderPack" fires one reset.
        if (!screen.equals(lastScreen)) {
            if (lastScreen.contains("ShaderPack") && !screen.contains("ShaderPack")) resetTimeline(client);
            lastScreen = screen;
        }
    }

    /** Start the timeline: silence -> tape_start cue + start click -> tape loop. */
    private void resetTimeline(class_310 client) {
        stopLoop(client);
        stopWarn(client);
        timelineStartMs = System.currentTimeMillis();
        phase = Phase.INSERTING;
        // Settings are read before the cues play so they use the current volumes. The return value
        // is ignored because the loop is started fresh just below anyway.
        refreshSettings();
        playOnce(client, TAPE_START, volStart, 1f);
        playOnce(client, BEEP, volStartClick, 1f);
        startLoop(client);
    }

    private void advance(class_310 client, float t) {
        // Battery of 0 minutes or less means the tape never runs out.
        boolean indefinite = batterySeconds <= 0f;
        // Example with 10 minutes: batterySeconds is 600. WARNING starts once the level drops to
        // 1/3 or below, at about t=400. BLACKOUT runs from t=600, and DEAD starts at t=600.5.
        float deadFor = t - batterySeconds; // <0 = still alive, >=0 = seconds past battery empty
        float batteryLevel = indefinite ? 1f : Math.max(0f, 1f - t / batterySeconds); // 1 = full, 0 = dead

        Phase next;
        // Checks run from most to least severe, so a later state always wins. If a tick lands past
        // 600.5 with no tick inside the blackout window, the phase goes straight to DEAD and
        // power_down never plays.
        if (!indefinite && deadFor >= BLACKOUT_SECONDS)   next = Phase.DEAD;
        else if (!indefinite && deadFor >= 0f)            next = Phase.BLACKOUT;
        else if (!indefinite && batteryLevel <= CRITICAL_CHARGE) next = Phase.WARNING;
        else if (t < REC_SECONDS) next = Phase.INSERTING;
        else                next = Phase.PLAYING;

        // Entry actions run only on a change. The per-tick calls below restart any loop the sound
        // manager dropped.
        if (next != phase) {
            onPhaseEnter(client, next);
            phase = next;
        }

        // Called every tick so a stopped warning loop comes back while the phase stays WARNING.
        if (phase == Phase.WARNING) startWarn(client);
        if (phase != Phase.BLACKOUT && phase != Phase.DEAD) {
            startLoop(client); // idempotent — no-op if already playing
        }
    }

    private void onPhaseEnter(class_310 client, Phase next) {
        switch (next) {
            case WARNING -> {
                startLoop(client);
                startWarn(client);
            }
            case BLACKOUT -> {
                stopWarn(client);
                stopLoop(client);
                playOnce(client, POWER_DOWN, volPowerDown, 1f);
            }
            case DEAD -> {
                stopWarn(client);
                stopLoop(client);
            }
            default -> {
                stopWarn(client);
                startLoop(client);
            }
        }
    }

    private void startLoop(class_310 client) {
        if (volLoop <= 0f) return; // 0 volume disables the loop entirely
        // A non-null instance the manager no longer plays is replaced with a new one.
        if (tapeLoop != null && client.method_1483().method_4877(tapeLoop)) return; // still alive
        tapeLoop = new SimpleLoopSound(TAPE_LOOP, volLoop);
        client.method_1483().method_4873(tapeLoop);
    }

    private void stopLoop(class_310 client) {
        if (tapeLoop == null) return;
        client.method_1483().method_4870(tapeLoop);
        tapeLoop = null;
    }

    private void startWarn(class_310 client) {
        if (volWarn <= 0f) return; // 0 volume disables the warning entirely
        if (warnLoop != null && client.method_1483().method_4877(warnLoop)) return; // still alive
        warnLoop = new SimpleLoopSound(BEEP, volWarn);
        client.method_1483().method_4873(warnLoop);
    }

    private void stopWarn(class_310 client) {
        if (warnLoop == null) return;
        client.method_1483().method_4870(warnLoop);
        warnLoop = null;
    }

    private void playOnce(class_310 client, class_3414 event, float volume, float pitch) {
        // A volume of zero or below skips the sound instead of playing it silently.
        if (volume <= 0f) return;
        client.method_1483().method_4873(class_1109.method_4757(event, pitch, volume));
    }

    /** Restarts whichever loops were playing so they pick up new volumes. */
    private void restartLoops(class_310 client) {
        // The flags are read before stopping, because stop nulls the fields.
        boolean hadTape = tapeLoop != null;
        boolean hadWarn = warnLoop != null;
        stopLoop(client);
        stopWarn(client);
        if (hadTape) startLoop(client);
        if (hadWarn) startWarn(client);
    }

    /** Reads shaderpacks/VHSShader.txt if it changed; returns true when new values were applied. */
    private boolean refreshSettings() {
        Path p = FabricLoader.getInstance().getGameDir().resolve("shaderpacks").resolve("VHSShader.txt");
        Map<String, String> kv = new HashMap<>();
        long m;
        try {
            if (!Files.exists(p)) return false;
            m = Files.getLastModifiedTime(p).toMillis();
            // An unchanged stamp skips parsing. A deleted file also returns early, so the last
            // values stay in effect.
            if (m == settingsStamp) return false;
            for (String line : Files.readAllLines(p)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                // Lines are split at the first '=' only, so values may contain '='. A line
                // starting with '=' has no key and is dropped. Later duplicate keys overwrite
                // earlier ones.
                if (eq > 0) kv.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException ignored) {
            // keep last known-good values on a transient read failure
            return false;
        }
        // The stamp is stored only after a full read, so a failed read is retried on the next
        // poll.
        settingsStamp = m;
        batterySeconds = readFloat(kv, "BATTERY_MINUTES", DEFAULT_BATTERY_MINUTES) * 60f;
        volLoop = readPercent(kv, "VOL_TAPE_LOOP", 50f);
        volStart = readPercent(kv, "VOL_TAPE_START", 100f);
        volPowerDown = readPercent(kv, "VOL_POWER_DOWN", 100f);
        volWarn = readPercent(kv, "VOL_WARN_CLICK", 60f);
        volStartClick = readPercent(kv, "VOL_START_CLICK", 70f);
        return true;
    }

    private static float readFloat(Map<String, String> kv, String key, float fallback) {
        String v = kv.get(key);
        if (v == null) return fallback;
        // A missing or unparseable value falls back to the default. Values are not clamped, so a
        // negative BATTERY_MINUTES means the battery never runs out.
        try { return Float.parseFloat(v); } catch (NumberFormatException e) { return fallback; }
    }

    /** Reads a settings-file 0-100 percentage value and returns it as a 0-1 fraction. */
    private static float readPercent(Map<String, String> kv, String key, float fallbackPct) {
        // Example: VOL_TAPE_LOOP=50 gives 0.5. Values above 100 pass through above 1.
        return readFloat(kv, key, fallbackPct) / 100f;
    }
}
