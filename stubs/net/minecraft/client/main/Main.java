// Stand-in for the Minecraft client as Fabric launches it: loads the mod, ticks it 20 times a second, takes typed commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class Main {
    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) System.setProperty("fabric.gameDir", args[i + 1]);
        }
        loadMods();
        class_310 client = new class_310();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
                // end of input ends the run, as below
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = input.poll()) != null; ) {
                if (!command(client, line.trim())) return;
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }

    /** Creates each class named under entrypoints.client in fabric.mod.json and calls its onInitializeClient(). */
    public static void loadMods() throws Exception {
        String json;
        try (InputStream in = Main.class.getResourceAsStream("/fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only plain string entries are handled, unlike Fabric Loader, which parses the JSON and
        // also accepts objects giving a value and an adapter.
        Matcher list = Pattern.compile("\"entrypoints\"\\s*:\\s*\\{[^}]*?\"client\"\\s*:\\s*\\[([^\\]]*)]").matcher(json);
        if (!list.find()) return;
        Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(list.group(1));
        while (name.find()) {
            // Each entry is taken as a class with a no-argument constructor, unlike Fabric Loader,
            // which also accepts a static field or method written as Class::member.
            Object mod = Class.forName(name.group(1)).getDeclaredConstructor().newInstance();
            ((ClientModInitializer) mod).onInitializeClient();
        }
    }

    /** Applies one typed command; returns false when the run ends. */
    public static boolean command(class_310 client, String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    client.field_1687 = new class_638();
                    client.field_1724 = new class_746();
                }
                case "leave" -> {
                    client.field_1687 = null;
                    client.field_1724 = null;
                }
                case "keys" -> {
                    class_3675.HELD.clear();
                    for (int i = 1; i < words.length; i++) class_3675.HELD.add(Integer.parseInt(words[i]));
                }
                case "screen" -> client.field_1755 = words.length < 2 ? null
                        : (class_437) Class.forName(words[1]).getDeclaredConstructor().newInstance();
                case "stopall" -> client.method_1483().method_4881();
                case "quit" -> {
                    return false;
                }
                case "" -> { }
                default -> System.out.println("unknown command: " + line);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("cannot apply '" + line + "': " + e);
        }
        return true;
    }
}
