/*
 * Drives the settings screen and its popups through Start's commands. Each lookup finds a widget
 * by the text the last frame drew and clicks there; the frame after that click is what the next
 * lookup searches. Every check reads the config file through Session.saved, so passing also proves
 * each change is written to disk at once, with no save step. Session.reset closes any screen and
 * restores the defaults, so each test opens the screen itself with key 54.
 */
package io.fenvorix.antiweakchat.screen;

import static io.fenvorix.antiweakchat.Session.clickOn;
import static io.fenvorix.antiweakchat.Session.drawn;
import static io.fenvorix.antiweakchat.Session.run;
import static io.fenvorix.antiweakchat.Session.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fenvorix.antiweakchat.Session;
import io.fenvorix.antiweakchat.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The settings screen and its popups, opened and played as a player would: clicks land where the
 * last frame drew a widget's text. On the 854x480 screen the colour picker's square spans x 247-407,
 * y 160-320, its hue bar x 415-431 (red at the top, green at y 213) and its alpha bar y 330-342.
 */
class ScreenJobsTest {
    /**
     * The hue bar is 160 pixels tall from y 160, so green, a third of the way round the hue
     * circle, lies 53 pixels down, at 213.
     */
    private static final String HUE_GREEN = "click 420 213";
    private static final String HUE_RED = "click 420 160";
    /**
     * A point one pixel inside the square's top-right corner: full saturation and full value.
     */
    private static final String FULL_SATURATION_AND_VALUE = "click 406 160";
    private static final String NO_ALPHA = "click 247 336";

    private Config cfg;

    @BeforeEach
    void reset() {
        cfg = Session.reset();
    }

    /** A click on the nth ON/OFF toggle: self colour, friends, base colour, ignore, the three ignore rules, self encryption, self and friend decryption. */
    private static String toggle(int nth) {
        for (String d : drawn()) {
            // Picks entries ending in ON or OFF, counted in drawn order, and turns their "x,y"
            // into a click command.
            if ((d.endsWith(" ON") || d.endsWith(" OFF")) && nth-- == 0) return "click " + d.substring(0, d.indexOf(' ')).replace(',', ' ');
        }
        throw new AssertionError("no toggle in " + drawn());
    }

    /**
     * Thirty notches; the scroll test shows each notch moves the content 20 pixels, so this
     * scrolls 600 pixels, enough to reach the lower sections these tests click.
     */
    private static void scrollDown() throws IOException {
        for (int i = 0; i < 30; i++) run("wheel -120");
    }

    @Test
    void closeEscAndWheelScrollKeptForNextOpening() throws Exception {
        run("key 54");
        // Both exits close the screen: the Close button here, and on the next line key 1, LWJGL's
        // Escape.
        assertTrue(run(clickOn("Close", 0)).contains("screen: none\n"));
        assertTrue(run("key 54", "key 1").contains("screen: none\n"));

        run("key 54");
        // Builds the expected frame after two notches: every string 40 pixels higher, with its x,
        // colour and text unchanged.
        List<String> shifted = new ArrayList<>();
        for (String d : drawn()) {
            String[] p = d.split("[, ]", 3);
            shifted.add(p[0] + "," + (Integer.parseInt(p[1]) - 40) + " " + p[2]);
        }
        run("wheel -120", "wheel -120");
        assertEquals(shifted, drawn());
        // Escape and reopening must restore the same offset, and the file records it as
        // lastConfigScroll 40.
        run("key 1", "key 54");
        assertEquals(shifted, drawn());
        assertEquals(40, saved().lastConfigScroll);
    }

    @Test
    void keyBindPopupSetsOpenKeyOnUseOnly() throws Exception {
        run("key 54");
        // Clicking the rshift label opens the key popup. A pressed key is only a candidate, so
        // Discard here and Escape on the next line both leave openKey at 54.
        run(clickOn("rshift", 0), "key 157");
        assertTrue(run(clickOn("Discard", 0)).contains("screen: ConfigScreen\n"));
        run(clickOn("rshift", 0), "key 157", "key 1");
        assertEquals(54, saved().openKey);

        run(clickOn("rshift", 0), "key 25");
        // The popup names the detected key; Use stores 25 and the screen's label changes to
        // lower-case p.
        assertTrue(drawn().stream().anyMatch(d -> d.endsWith(" Detected: P")), drawn().toString());
        run(clickOn("Use", 0));
        assertEquals(25, saved().openKey);
        assertTrue(drawn().stream().anyMatch(d -> d.endsWith(" p")), drawn().toString());
    }

    @Test
    void detectionFieldIsSavedAsTyped() throws Exception {
        run("key 54");
        // The text after "type " is " says", leading space included, so the field holds
        // "PLAYERNAME says" and reaches the file without any confirm step.
        run(clickOn("PLAYERNAME", 0), "type  says");
        assertEquals("PLAYERNAME says", saved().playerNameDetectionMethod);
    }

    @Test
    void selfAndBaseColourTogglesAndPicker() throws Exception {
        run("key 54");
        // Toggle 0 turns self colour off and toggle 2 turns base colour on, each starting from its
        // default.
        run(toggle(0));
        run(toggle(2));
        assertFalse(saved().selfColourEnabled);
        assertTrue(saved().baseColourEnabled);

        assertTrue(run(clickOn("Pick", 0)).contains("screen: ColourPickerPopupScreen\n"));
        // The first Pick edits the self colour: green hue at full saturation and value is saved as
        // 0xFF00FF00, with alpha FF.
        run(HUE_GREEN, FULL_SATURATION_AND_VALUE, NO_ALPHA, clickOn("Confirm", 0));
        assertEquals(0xFF00FF00, saved().selfColour);

        run(clickOn("ON", 1, 50, 0), HUE_GREEN); // the base colour preview, right of its toggle
        // Cancel drops the green hue, so the base colour stays at its default white, 0xFFFFFFFF.
        assertTrue(run(clickOn("Cancel", 0)).contains("screen: ConfigScreen\n"));
        assertEquals(0xFFFFFFFF, saved().baseColour);
    }

    @Test
    void friendsAddRecolourRenameAndDelete() throws Exception {
        run("key 54");
        run(toggle(1));
        assertFalse(saved().friendColourEnabled);

        run(clickOn("", 0, 300, 0)); // the new friend's colour, right of the name field
        // Picking before adding sets the colour the next Add uses: green at full saturation and
        // value.
        run(HUE_GREEN, FULL_SATURATION_AND_VALUE, clickOn("Confirm", 0));
        // clickOn("", 0) hits the empty name field; Add then stores Alice with the picked
        // 0xFF00FF00.
        run(clickOn("", 0), "type Alice", clickOn("Add", 0));
        assertEquals(0xFF00FF00, saved().friends.get("Alice").colour);

        run(clickOn("Alice", 0, -20, 0)); // the row's colour, left of the name
        // The picker opens at the stored full-saturation green, so moving only the hue gives pure
        // red, 0xFFFF0000.
        run(HUE_RED, clickOn("Confirm", 0));
        assertEquals(0xFFFF0000, saved().friends.get("Alice").colour);

        assertTrue(run(clickOn("Alice", 0)).contains("screen: NameEditPopupScreen\n"));
        // Key 14 is backspace and 28 Enter. Alice loses "ce" and gets it back, so the key set and
        // the colour are unchanged.
        run("key 14", "key 14", "type ce", "key 28");
        assertEquals(Collections.singleton("Alice"), saved().friends.keySet());
        assertEquals(0xFFFF0000, saved().friends.get("Alice").colour);
        run(clickOn("Alice", 0));
        // One backspace plus "ia" turns Alice into Alicia through OK, and the entry keeps its red,
        // so a rename carries the colour along.
        run("key 14", "type ia", clickOn("OK", 0));
        assertEquals(Collections.singleton("Alicia"), saved().friends.keySet());
        assertEquals(0xFFFF0000, saved().friends.get("Alicia").colour);

        // The only row's "-" removes Alicia and leaves the map empty.
        run(clickOn("-", 0));
        assertTrue(saved().friends.isEmpty());
    }

    @Test
    void ignoreListModeAndRules() throws Exception {
        run("key 54");
        scrollDown();
        // After scrolling, the fourth toggle drawn is still the ignore switch, as the
        // ignoreEnabled assertion shows. Clicking "whitelist" then switches the mode to blacklist.
        run(toggle(3));
        run(clickOn("whitelist", 0));
        // The second empty field is the ignore name box, and the second Add is its button.
        run(clickOn("", 1), "type Bob", clickOn("Add", 1));
        Config saved = saved();
        assertFalse(saved.ignoreEnabled);
        assertEquals("blacklist", saved.ignoreMode);
        assertEquals(Collections.singletonList("Bob"), saved.ignoreList);

        run(toggle(4));
        run(toggle(5));
        run(toggle(6));
        // Toggles 4 to 6 turn off the exception rule and both front checks. No friends exist, so
        // the first "-" removes Bob.
        run(clickOn("-", 0));
        saved = saved();
        assertFalse(saved.ignoreExceptionsEnabled || saved.ignoreSelfFrontCheck || saved.ignoreFriendsFrontCheck);
        assertTrue(saved.ignoreList.isEmpty());
    }

    @Test
    void encryptionTogglesSecretAndFriendSecrets() throws Exception {
        run("key 54");
        scrollDown();
        // A backspace and "2" turn the default secret CHANGE_ME_SECRET into CHANGE_ME_SECRE2.
        run(clickOn("CHANGE_ME_SECRET", 0), "key 14", "type 2");
        // Toggles 7 to 9 turn self encryption on and both decryption switches off.
        run(toggle(7));
        run(toggle(8));
        run(toggle(9));
        // Empty fields 2 and 3 are the friend-secret name and secret, and the third Add adds them
        // as a pair.
        run(clickOn("", 2), "type Alice", clickOn("", 3), "type pw", clickOn("Add", 2));
        Config saved = saved();
        assertEquals("CHANGE_ME_SECRE2", saved.selfSecret);
        assertTrue(saved.selfEncryptionEnabled);
        assertFalse(saved.selfDecryptionEnabled || saved.friendDecryptionEnabled);
        assertEquals(Collections.singletonMap("Alice", "pw"), saved.friendSecrets);

        // There are no friends or ignores, so the first "-" belongs to the secret row.
        run(clickOn("-", 0));
        assertTrue(saved().friendSecrets.isEmpty());
    }

    @Test
    void rowSecretOpensPopupThatSavesOrRemovesIt() throws Exception {
        cfg.addFriendSecret("Alice", "pw");
        run("key 54");
        scrollDown();
        // Clicking a row's secret opens its popup; two backspaces erase "pw" before "sesame" is
        // typed.
        assertTrue(run(clickOn("pw", 0)).contains("screen: SecretEditPopupScreen\n"));
        run("key 14", "key 14", "type sesame", clickOn("OK", 0));
        assertEquals("sesame", saved().friendSecrets.get("Alice"));

        run(clickOn("sesame", 0));
        // Six backspaces empty "sesame". Enter with an empty secret deletes the entry and returns
        // to the settings screen.
        for (int i = 0; i < 6; i++) run("key 14");
        assertTrue(run("key 28").contains("screen: ConfigScreen\n"));
        assertTrue(saved().friendSecrets.isEmpty());
    }

    @Test
    void storedTextsOverThirtyTwoCharactersAreKept() throws Exception {
        // Each text is longer than 32 characters, Minecraft's default text-field limit: 36, 34 and
        // 35. Opening the screen and confirming the popup with Enter must not cut them.
        cfg.playerNameDetectionMethod = "[Guild] PLAYERNAME says to everyone:";
        cfg.selfSecret = "sesame sesame sesame sesame sesame";
        cfg.addFriendSecret("Alice", "open sesame open sesame open sesame");
        run("key 54");
        scrollDown();
        run(clickOn("open sesame open sesame open sesame", 0), "key 28");
        Config saved = saved();
        assertEquals("[Guild] PLAYERNAME says to everyone:", saved.playerNameDetectionMethod);
        assertEquals("sesame sesame sesame sesame sesame", saved.selfSecret);
        assertEquals("open sesame open sesame open sesame", saved.friendSecrets.get("Alice"));
    }

    @Test
    void pickerStartsFromStoredColour() throws Exception {
        // The stored colour is red at half value. Changing only the hue keeps that value, which
        // gives 0xFF007F00.
        cfg.baseColour = 0xFF7F0000;
        run("key 54");
        // Pick 1, the second one drawn, is the base colour's button.
        run(clickOn("Pick", 1));
        run(HUE_GREEN, clickOn("Confirm", 0));
        assertEquals(0xFF007F00, saved().baseColour);
    }

    @Test
    void blankInputChangesNothing() throws Exception {
        cfg.addFriend("Alice", 0xFF00AA00);
        run("key 54");
        // Only spaces go into the friend and ignore name fields, so neither Add stores anything.
        run(clickOn("", 0), "type   ", clickOn("Add", 0));
        run(clickOn("", 1), "type   ", clickOn("Add", 1));
        run(clickOn("Alice", 0));
        // Five backspaces clear Alice and a single space is typed; OK with that blank name keeps
        // Alice.
        run("key 14", "key 14", "key 14", "key 14", "key 14", "type  ", clickOn("OK", 0));
        run(clickOn("Alice", 0));
        // Typing x and then pressing Escape closes the popup without renaming.
        run("type x", "key 1");
        Config saved = saved();
        assertEquals(Collections.singleton("Alice"), saved.friends.keySet());
        assertTrue(saved.ignoreList.isEmpty());
    }
}
