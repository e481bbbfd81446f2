/*
 * Covers the static pair in EncryptionManager. encryptForSending with a shared secret, followed by
 * decrypt with the same secret, gives the text back. Payloads that cannot be decoded come out as
 * null rather than throwing.
 */
package io.fenvorix.antiweakchat.crypto;

import static io.fenvorix.antiweakchat.crypto.EncryptionManager.decrypt;
import static io.fenvorix.antiweakchat.crypto.EncryptionManager.encryptForSending;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EncryptionManagerTest {
    @Test
    void roundTripKeepsNonAsciiAndEmptyText() {
        for (String text : new String[] {"Grüße, 世界 ✓ E[x]", ""}) {
            assertEquals(text, decrypt(encryptForSending(text, "sesame"), "sesame"));
        }
    }

    @Test
    void badPayloadsDecryptToNull() {
        // One payload has a character outside base62 and two are only one or two characters long;
        // each must give null.
        assertNull(decrypt("not-base62", "sesame"));
        assertNull(decrypt("b", "sesame"));
        assertNull(decrypt("ac", "sesame"));
    }

    @Test
    void messagesOver65535BytesAreNotEncrypted() {
        // 65536 ASCII characters make 65536 UTF-8 bytes, one more than the limit, so
        // encryptForSending returns null.
        char[] text = new char[65536];
        Arrays.fill(text, 'a');
        assertNull(encryptForSending(new String(text), "sesame"));
    }
}
