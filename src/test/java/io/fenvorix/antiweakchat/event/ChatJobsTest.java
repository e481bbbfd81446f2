/*
 * Plays the chat features end to end through Start's commands. Received lines pass the ignore,
 * decryption and colouring rules before the client prints them as "chat:", and typed lines appear
 * as "sent:". The overlay and the refresh path apply the same rules. Each test starts from a
 * default Config and changes its fields in place; the changes take effect at once because cfg is
 * the object ConfigManager hands out. Output is matched exactly, so a changed colour code or line
 * format breaks these assertions.
 */
package io.fenvorix.antiweakchat.event;

import static io.fenvorix.antiweakchat.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fenvorix.antiweakchat.Session;
import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.crypto.EncryptionManager;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chat jobs, played through the start's commands. */
class ChatJobsTest {
    private Config cfg;

    @BeforeEach
    void reset() {
        cfg = Session.reset();
    }

    /**
     * Builds a token the way a sender would: encrypt with the secret, then wrap the result.
     * Judging by the regex further down, a wrapped payload reads E[...] with only letters and
     * digits inside.
     */
    static String token(String text, String secret) {
        return EncryptionManager.wrapPayload(EncryptionManager.encryptForSending(text, secret));
    }

    @Test
    void ignoredLinesAreHiddenButKeptInHistory() throws Exception {
        cfg.addIgnore("Bob");
        String out = run("recv <Bob> hi", "recv <Carl> hi");
        assertFalse(out.contains("Bob"), out);
        assertTrue(out.contains("chat: <Carl> hi\n"), out);
        // Ignoring hides Bob's line from the chat output, yet ChatHistory keeps the raw text of
        // both lines, so a later change to the rules can bring the hidden line back.
        assertEquals(Arrays.asList("<Bob> hi", "<Carl> hi"), ChatHistory.getRecent(2));
    }

    @Test
    void friendsTokenShowsDecrypted() throws Exception {
        cfg.addFriendSecret("Alice", "pw");
        // Only the token is replaced and the trailing " now" stays, so the line reads "meet at
        // spawn now".
        String out = run("recv <Alice> " + token("meet at spawn", "pw") + " now");
        assertTrue(out.contains("chat: <Alice> meet at spawn now\n"), out);
    }

    @Test
    void linesGetSelfFriendOrBaseColour() throws Exception {
        cfg.addFriend("Alice", 0xFF00AA00);
        cfg.baseColourEnabled = true;
        cfg.baseColour = 0xFF5555FF;
        String out = run("recv <Steve> a", "recv <Alice> b", "recv <Carl> c");
        // The own line gets §d. Alice's 0xFF00AA00 comes out as §2 and the base colour 0xFF5555FF
        // as §9, the formatting codes whose palette colours have exactly those RGB values.
        assertTrue(out.contains("chat: \u00a7d<Steve> a\nchat: \u00a72<Alice> b\nchat: \u00a79<Carl> c\n"), out);
    }

    @Test
    void ownLinesGoOutEncryptedAndReadBack() throws Exception {
        cfg.selfEncryptionEnabled = true;
        String out = run("say hello", "say /help", "say .x");
        // Plain text goes out as an E[...] token yet its echo reads decrypted. /help and .x are
        // sent as typed, and of those two only .x comes back as a chat line.
        assertTrue(out.matches("sent: E\\[[A-Za-z0-9]+]\nchat: \u00a7d<Steve> hello\nsent: /help\nsent: \\.x\nchat: \u00a7d<Steve> \\.x\n"), out);

        cfg.selfEncryptionEnabled = false;
        assertTrue(run("say hello").startsWith("sent: hello\n"));
    }

    @Test
    void configCommandOpensSettingsInsteadOfSending() throws Exception {
        // The settings command is caught before sending: no sent line appears and the config
        // screen opens.
        String out = run("say .config-antiweakchat");
        assertFalse(out.contains("sent:"), out);
        assertTrue(out.contains("screen: ConfigScreen\n"), out);
    }

    @Test
    void openKeyTogglesSettings() throws Exception {
        // "key" holds the key down for one tick, and with no screen open that tick is the only
        // place the key can be noticed. The second press closes the screen, and a new openKey
        // works at once without reopening anything.
        assertTrue(run("key 54").contains("screen: ConfigScreen\n"));
        assertTrue(run("key 54").contains("screen: none\n"));
        cfg.openKey = 157;
        assertTrue(run("key 157").contains("screen: ConfigScreen\n"));
    }

    @Test
    void overlayDrawsLastTenLinesDecryptedAndColouredWithoutIgnoredOnes() throws Exception {
        cfg.addFriend("Alice", 0xFF00AA00);
        cfg.addFriendSecret("Alice", "pw");
        for (int i = 0; i < 10; i++) run("recv <Carl> line " + i);
        run("recv <Alice> " + token("hi all", "pw"), "show");
        List<String> drawn = Session.drawn();
        assertEquals(10, drawn.size());
        assertEquals("2,340 #FFFFFF <Carl> line 1", drawn.get(0));
        assertEquals("2,439 #00AA00 <Alice> hi all", drawn.get(9));

        cfg.addIgnore("Carl");
        // With Carl hidden, Alice's line stays alone at y 439, so rows are placed from the bottom
        // up; turning ignore off brings all ten back.
        run("show");
        assertEquals(Arrays.asList("2,439 #00AA00 <Alice> hi all"), Session.drawn());
        cfg.ignoreEnabled = false;
        run("show");
        assertEquals(10, Session.drawn().size());
    }

    @Test
    void refreshRebuildsChatThroughCurrentRules() throws Exception {
        run("recv <Bob> hi", "recv <Alice> " + token("meet at spawn", "pw"));
        cfg.addIgnore("Bob");
        cfg.addFriendSecret("Alice", "pw");
        // Both lines arrived before these rules existed. requestRefresh makes the next tick
        // reprint the chat through the rules, and "click 0 0" with no screen open only serves to
        // run that tick and frame.
        ChatHistory.requestRefresh();
        String out = run("click 0 0");
        assertFalse(out.contains("<Bob> hi"), out);
        assertTrue(out.contains("chat: <Alice> meet at spawn\n"), out);
    }
}
