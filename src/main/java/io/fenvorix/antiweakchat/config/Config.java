/*
 * Plain data holder that the config manager reads from and writes to JSON. Public fields hold
 * colour, ignore, encryption and key settings with their defaults. Helper methods edit the three
 * collections (friends, friend secrets and the ignore list) and return early on null names. The
 * two maps are keyed by name, so adding a name that is already present replaces its entry.
 */
package io.fenvorix.antiweakchat.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.input.Keyboard;

public class Config {
    public String playerNameDetectionMethod = "PLAYERNAME";
    public boolean selfColourEnabled = true;
    /**
     * Colours are packed ints in ARGB order; 0xFFFF00FF means alpha 0xFF, red 0xFF, green 0x00 and
     * blue 0xFF.
     */
    public int selfColour = 0xFFFF00FF; // will store AARRGGBB
    public boolean friendColourEnabled = true;

    /**
     * A friend entry keeps its name next to its colour, so it stays complete when read from the
     * map's values alone.
     */
    public static class FriendConfig {
        public String name;
        public int colour;
        public FriendConfig(String name, int colour) { this.name = name; this.colour = colour; }
    }
    /**
     * Keyed by friend name; addFriend and updateFriend keep the key equal to FriendConfig.name.
     */
    public Map<String, FriendConfig> friends = new HashMap<>();

    // base colour (only applied if baseColourEnabled == true)
    public boolean baseColourEnabled = false;
    public int baseColour = 0xFFFFFFFF; // default white

    // GUI key. Default = ShiftRight
    public int openKey = Keyboard.KEY_RSHIFT;

    // ignore feature
    public boolean ignoreEnabled = true;
    /**
     * The mode is a free-form string, and nothing in this class checks its value.
     */
    public String ignoreMode = "whitelist";
    public List<String> ignoreList = new ArrayList<>();
    public boolean ignoreExceptionsEnabled = true;
    // per-context exceptions
    public boolean ignoreSelfFrontCheck = true;
    public boolean ignoreFriendsFrontCheck = true;

    // self-encryption
    public boolean selfEncryptionEnabled = false;
    public String selfSecret = "CHANGE_ME_SECRET";

    // decryption flags
    public boolean selfDecryptionEnabled = true;    // decrypt own payloads
    public boolean friendDecryptionEnabled = true;  // default on: decrypt friends' payloads

    // friend secrets (friend name -> secret). Friends' payloads will decrypt with their own secret.
    public Map<String, String> friendSecrets = new HashMap<>();

    // UI helper so config menu can remember last scroll
    public int lastConfigScroll = 0;

    /**
     * Gson can use this no-argument constructor, so any field missing from the JSON keeps the
     * default set above.
     */
    public Config() {}

    // Helper methods to manipulate friends safely
    public void addFriend(String name, int colour) {
        if (name == null) return;
        // A duplicate name overwrites the existing colour instead of adding a second entry; unlike
        // the secret and ignore helpers, the name is not trimmed.
        friends.put(name, new FriendConfig(name, colour));
    }
    public void removeFriend(String name) {
        friends.remove(name);
    }
    /**
     * The old key is removed first and the entry is then stored under newName. An absent oldName
     * just adds newName, and an existing newName is overwritten.
     */
    public void updateFriend(String oldName, String newName, int colour) {
        if (oldName == null || newName == null) return;
        if (!oldName.equals(newName)) {
            friends.remove(oldName);
        }
        friends.put(newName, new FriendConfig(newName, colour));
    }

    // friend secret helpers
    public void addFriendSecret(String name, String secret) {
        if (name == null) return;
        // Names are trimmed and blank names are dropped, so " x " is stored under "x"; a null
        // secret is stored as an empty string.
        String t = name.trim();
        if (t.isEmpty()) return;
        friendSecrets.put(t, secret == null ? "" : secret);
    }
    public void removeFriendSecret(String name) {
        if (name == null) return;
        // Removal matches the name exactly as given, with no trimming.
        friendSecrets.remove(name);
    }
    public void updateFriendSecret(String oldName, String newName, String secret) {
        if (oldName == null || newName == null) return;
        if (!oldName.equals(newName)) {
            friendSecrets.remove(oldName);
        }
        // Unlike addFriendSecret, newName is stored without trimming or a blank check.
        friendSecrets.put(newName, secret == null ? "" : secret);
    }

    // ignore helpers
    public void addIgnore(String name) {
        if (name == null) return;
        String t = name.trim();
        if (t.isEmpty()) return;
        // This containment check keeps the list free of duplicates.
        if (!ignoreList.contains(t)) ignoreList.add(t);
    }
    public void removeIgnore(String name) { if (name == null) return; ignoreList.remove(name); }
    public void updateIgnore(String oldName, String newName) {
        if (oldName == null || newName == null) return;
        // A known oldName is replaced in place so it keeps its position, with no trimming or
        // duplicate check on newName. An unknown oldName falls back to addIgnore, which trims the
        // name and skips duplicates.
        int idx = ignoreList.indexOf(oldName);
        if (idx >= 0) ignoreList.set(idx, newName);
        else addIgnore(newName);
    }
}
