/*
 * Calls the rule methods directly instead of going through chat. shouldIgnoreMessage decides from
 * the text and the sender, which is null when none was found; extractSenderName finds the sender.
 * applyDecryptionIfNeeded swaps tokens using the sender's secret, and applyColouring adds a
 * formatting-code prefix. All of them read the shared Config reset before each test, so setting
 * one cfg field switches one rule at a time.
 */
package io.fenvorix.antiweakchat.event;

import static io.fenvorix.antiweakchat.event.ChatJobsTest.token;
import static io.fenvorix.antiweakchat.event.MessageTransformer.extractSenderName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fenvorix.antiweakchat.Session;
import io.fenvorix.antiweakchat.config.Config;

import net.minecraft.util.ChatComponentText;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules under the chat jobs; the player is Steve, Bob is on the ignore list and Alice a friend. */
class MessageTransformerTest {
    private Config cfg;

    @BeforeEach
    void reset() {
        cfg = Session.reset();
        cfg.addIgnore("Bob");
        cfg.addFriend("Alice", 0xFF00AA00);
    }

    private static boolean ignored(String text, String sender) {
        return MessageTransformer.shouldIgnoreMessage(text, sender);
    }

    @Test
    void ignoreModesWithKnownAndUnknownSenders() {
        // Whitelist mode: Bob, a listed sender, is hidden. With no sender the text itself is
        // searched, ignoring case, so "bob" hides the line, while Carl's line and a plain emote
        // show.
        assertTrue(ignored("<Bob> hi", "Bob"));
        assertTrue(ignored("* waves at bob", null));
        assertFalse(ignored("<Carl> hi", "Carl"));
        assertFalse(ignored("* waves", null));

        cfg.ignoreMode = "blacklist";
        // Blacklist mode turns this round: Bob's own line shows and Carl's line naming Bob is
        // hidden. With no sender, a mention of bob shows the line and a line without one is
        // hidden.
        assertFalse(ignored("<Bob> hi", "Bob"));
        assertTrue(ignored("<Carl> hi Bob", "Carl"));
        assertFalse(ignored("* waves at bob", null));
        assertTrue(ignored("* waves", null));

        // The master switch wins over either mode.
        cfg.ignoreEnabled = false;
        assertFalse(ignored("<Carl> hi", "Carl"));
    }

    @Test
    void mentionOfSelfOrFriendIsAnException() {
        // With the front checks off, only the exception rule is at work: Bob's line shows when it
        // names the player, in any case, or a friend.
        cfg.ignoreSelfFrontCheck = false;
        cfg.ignoreFriendsFrontCheck = false;
        assertFalse(ignored("<Bob> hi steve", "Bob"));
        assertFalse(ignored("<Bob> hi Alice", "Bob"));
        cfg.ignoreExceptionsEnabled = false;
        assertTrue(ignored("<Bob> hi steve", "Bob"));
        assertTrue(ignored("<Bob> hi Alice", "Bob"));
    }

    @Test
    void frontChecksShowLinesWhereSelfOrFriendComesFirst() {
        // With exceptions off, only the front checks are at work. A line opening with the player's
        // or a friend's name shows even though it names Bob, while Steve at the end of Bob's line
        // does not save it.
        cfg.ignoreExceptionsEnabled = false;
        assertFalse(ignored("Steve: tell Bob", "Steve"));
        assertFalse(ignored("Alice: tell Bob", "Alice"));
        assertTrue(ignored("<Bob> hi Steve", "Bob"));
        cfg.ignoreSelfFrontCheck = false;
        cfg.ignoreFriendsFrontCheck = false;
        assertTrue(ignored("Steve: tell Bob", "Steve"));
        assertTrue(ignored("Alice: tell Bob", "Alice"));
    }

    @Test
    void senderFromBracketsColonOrDetection() {
        // Covers the bracket, colon and tagged forms. The emote line still yields Steve, while an
        // over-long name or a line without a sender gives null.
        assertEquals("Steve", extractSenderName("<Steve> hi"));
        assertEquals("Alex", extractSenderName("Alex: hi"));
        assertEquals("Alice", extractSenderName("[VIP] Alice: hi"));
        assertEquals("Steve", extractSenderName("* Steve waves"));
        assertNull(extractSenderName("<a name too long for a player> hi"));
        assertNull(extractSenderName("Server restarting"));
    }

    @Test
    void tokensThatCannotBeDecryptedStay() {
        // The secret is chosen by sender, so Carl's token stays even though Alice's secret would
        // open it. With friend decryption off, Alice's own token stays as well.
        cfg.addFriendSecret("Alice", "pw");
        String unknown = "<Carl> " + token("meet at spawn", "pw");
        assertEquals(unknown, decrypted(unknown, "Carl"));
        cfg.friendDecryptionEnabled = false;
        String off = "<Alice> " + token("meet at spawn", "pw");
        assertEquals(off, decrypted(off, "Alice"));
    }

    private static String decrypted(String text, String sender) {
        // func_150260_c gives the text without formatting codes, so only the decryption shows in
        // the result.
        return MessageTransformer.applyDecryptionIfNeeded(new ChatComponentText(text), sender).func_150260_c();
    }

    @Test
    void colourOrderIsSelfThenFriendThenBase() {
        // The own line gets §d even though it names friend Alice, and Carl's line naming Alice
        // takes the friend's §2, so a mention is enough. Other lines fall to base §9. With self
        // colour off, Steve's line gets the friend colour, and with base colour off nothing is
        // added.
        cfg.baseColourEnabled = true;
        cfg.baseColour = 0xFF5555FF;
        assertEquals("\u00a7d<Steve> hi Alice", coloured("<Steve> hi Alice", "Steve"));
        assertEquals("\u00a72<Carl> hi Alice", coloured("<Carl> hi Alice", "Carl"));
        assertEquals("\u00a79<Carl> hi", coloured("<Carl> hi", "Carl"));
        cfg.selfColourEnabled = false;
        assertEquals("\u00a72<Steve> hi Alice", coloured("<Steve> hi Alice", "Steve"));
        cfg.baseColourEnabled = false;
        assertEquals("<Carl> hi", coloured("<Carl> hi", "Carl"));
    }

    private static String coloured(String text, String sender) {
        // func_150254_d keeps the § codes, which is what these assertions compare.
        return ChatRenderHandler.applyColouring(new ChatComponentText(text), sender).func_150254_d();
    }
}
