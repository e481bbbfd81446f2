/*
 * Exercises the config file's round trip: setConfig writes the settings and loadConfig reads them
 * back into the object getConfig returns. A file that is empty, or cut off in the middle of the
 * JSON, loads as defaults instead of failing.
 */
package io.fenvorix.antiweakchat.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {
    private static final File FILE = new File("config/antiweakchat/config.json");

    @Test
    void savedConfigLoadsBack() {
        Config cfg = new Config();
        cfg.openKey = 157;
        cfg.ignoreMode = "blacklist";
        cfg.addIgnore("Bob");
        cfg.addFriend("Alice", 0xFF00FF00);
        cfg.addFriendSecret("Alice", "pw");
        ConfigManager.setConfig(cfg);

        // Reloading from disk is what proves the save, so every field set above, including the
        // friend and secret map entries, must survive the JSON.
        ConfigManager.loadConfig();
        Config loaded = ConfigManager.getConfig();
        assertEquals(157, loaded.openKey);
        assertEquals("blacklist", loaded.ignoreMode);
        assertEquals(Collections.singletonList("Bob"), loaded.ignoreList);
        assertEquals(0xFF00FF00, loaded.friends.get("Alice").colour);
        assertEquals("pw", loaded.friendSecrets.get("Alice"));
    }

    @Test
    void emptyOrMalformedFileGivesDefaults() throws Exception {
        FILE.getParentFile().mkdirs();
        // The second text stops right after a key, so parsing fails, and its 157 must not leak in:
        // open key and detection method stay at their defaults, 54 and PLAYERNAME.
        for (String text : new String[] {"", "{\"openKey\": 157, \"selfSecret\": "}) {
            try (FileWriter w = new FileWriter(FILE)) {
                w.write(text);
            }
            ConfigManager.loadConfig();
            assertEquals(54, ConfigManager.getConfig().openKey);
            assertEquals("PLAYERNAME", ConfigManager.getConfig().playerNameDetectionMethod);
        }
    }
}
