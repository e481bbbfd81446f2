package io.fenvorix.antiweakchat;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;

import host.Start;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The mod loaded by the start's own loader into a client of the host stand-in, once per test JVM
 * (each test class runs in a JVM of its own, in target/test-run), played with the start's commands.
 */
public final class Session {
    public static final File CONFIG_FILE = new File("config/antiweakchat/config.json");
    public static final Start CLIENT;

    static {
        CONFIG_FILE.delete();
        CLIENT = new Start("Steve");
        try {
            Start.loadMod(AntiWeakChatMod.class.getName());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Session() {}

    /** Runs the commands and returns what the client printed. */
    public static String run(String... commands) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            for (String c : commands) CLIENT.run(c);
        } finally {
            System.setOut(out);
        }
        return captured.toString("UTF-8");
    }

    /** No screen open, default settings saved. */
    public static Config reset() {
        CLIENT.mc.func_147108_a(null);
        ConfigManager.setConfig(new Config());
        return ConfigManager.getConfig();
    }

    /** The settings as the config file holds them. */
    public static Config saved() throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Config.class);
        }
    }

    /** The strings the last frame drew, as "x,y #RRGGBB text". */
    public static List<String> drawn() {
        return CLIENT.mc.field_71466_p.drawn;
    }

    /** A click on the nth string (from 0) the last frame drew with this text. */
    public static String clickOn(String text, int nth) {
        return clickOn(text, nth, 0, 0);
    }

    /** A click dx, dy away from the nth string the last frame drew with this text. */
    public static String clickOn(String text, int nth, int dx, int dy) {
        for (String d : drawn()) {
            String[] p = d.split(" ", 3);
            String[] xy = p[0].split(",");
            if (p[2].equals(text) && nth-- == 0) return "click " + (Integer.parseInt(xy[0]) + dx) + " " + (Integer.parseInt(xy[1]) + dy);
        }
        throw new AssertionError("not drawn: '" + text + "' in " + drawn());
    }
}
