/*
 * Owns the one shared Config instance and its JSON file under config/antiweakchat, a path relative
 * to the working directory. loadConfig reads the file, or writes defaults when the file is absent.
 * saveConfig writes the current instance back, getConfig loads on first use, and setConfig
 * replaces the instance and saves it. Every method is synchronized on the class, so loads, saves
 * and swaps never interleave.
 */
package io.fenvorix.antiweakchat.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigManager {
    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");
    private static final String CONFIG_DIR = "config/antiweakchat";
    private static final String CONFIG_FILE = CONFIG_DIR + "/config.json";

    /**
     * Null until the first load; getConfig triggers loading while it is still null.
     */
    private static Config currentConfig;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static synchronized void loadConfig() {
        try {
            File dir = new File(CONFIG_DIR);
            // The result of mkdirs is ignored; if it fails, the error appears later as an
            // IOException when the file is opened.
            if (!dir.exists()) dir.mkdirs();

            File f = new File(CONFIG_FILE);
            if (f.exists()) {
                try (FileReader fr = new FileReader(f)) {
                    currentConfig = GSON.fromJson(fr, Config.class);
                }
                // an empty file parses to null; fall back to defaults
                if (currentConfig == null) currentConfig = new Config();
                LOGGER.info("AntiWeakChat config loaded successfully");
            } else {
                currentConfig = new Config();
                // The defaults are written at once, so the file exists on the next start.
                saveConfig();
                LOGGER.info("AntiWeakChat config created with defaults");
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load AntiWeakChat config", e);
            // On unreadable or malformed JSON the defaults are used in memory but not saved, so
            // the bad file stays on disk unchanged.
            currentConfig = new Config();
        }
    }

    public static synchronized void saveConfig() {
        try {
            File dir = new File(CONFIG_DIR);
            if (!dir.exists()) dir.mkdirs();

            File f = new File(CONFIG_FILE);
            try (FileWriter writer = new FileWriter(f)) {
                // Opening the FileWriter replaces the file's previous contents. Write errors are
                // only logged and not rethrown, so callers cannot tell that a save failed.
                GSON.toJson(currentConfig, writer);
            }
            LOGGER.info("AntiWeakChat config saved successfully");
        } catch (IOException | JsonIOException e) {
            LOGGER.error("Failed to save AntiWeakChat config", e);
        }
    }

    public static synchronized Config getConfig() {
        // After a load that ends normally, or with a caught IO or parse error, currentConfig is
        // non-null.
        if (currentConfig == null) loadConfig();
        return currentConfig;
    }

    public static synchronized void setConfig(Config cfg) {
        // Saving straight away means every replacement is written to disk.
        currentConfig = cfg;
        saveConfig();
    }
}
