/*
 * Turns chat text into a base-62 token and back. encryptForSending XORs the UTF-8 bytes with a
 * SHA-256 key derived from the secret and a position byte, adds a two-byte length, and base-62
 * encodes the result. decrypt reverses each step with the same secret. Both return null instead of
 * throwing on bad input, and SELF_CACHE lets static callers on any thread map a token back to its
 * text.
 */
package io.fenvorix.antiweakchat.encryption;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("antiweakchat");

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Base is 62, the alphabet length; the character at index i stands for digit i, so 'a' is the
     * zero digit.
     */
    private static final BigInteger BASE = BigInteger.valueOf(ALPHABET.length());
    private static final Map<Character, Integer> INDEX_MAP = new HashMap<>();

    /**
     * Maps each payload token to the plaintext recorded for it; ConcurrentHashMap lets threads
     * store and read without extra locking.
     */
    private static final Map<String, String> SELF_CACHE;

    static {
        for (int i = 0; i < ALPHABET.length(); i++) {
            INDEX_MAP.put(ALPHABET.charAt(i), i);
        }
        SELF_CACHE = new ConcurrentHashMap<>();
    }

    public static String encryptForSending(String plainText, String secret) {
        if (plainText == null) return null;
        if (secret == null) secret = "";
        try {
            byte[] plainBytes = plainText.getBytes(StandardCharsets.UTF_8);
            // The length goes into a two-byte prefix, so 65535 bytes is the largest message it can
            // describe.
            if (plainBytes.length > 0xFFFF) {
                LOGGER.warn("EncryptionManager: message too long to encrypt (length {})", plainBytes.length);
                return null;
            }

            byte[] key = sha256(secret);
            byte[] enc = new byte[plainBytes.length];

            // XOR with the repeating SHA-256 key and a position-dependent byte
            for (int i = 0; i < plainBytes.length; ++i) {
                // Key bytes repeat every 32 bytes, the SHA-256 digest length, and the extra byte
                // depends on position: at i = 3 it is 270 & 0xFF = 14. XOR undoes itself, so
                // decrypt applies this same formula.
                enc[i] = (byte) (plainBytes[i] ^ key[i % key.length] ^ ((i * 90) & 0xFF));
            }

            // Layout: 2-byte big-endian length followed by the encrypted bytes
            byte[] data = new byte[2 + enc.length];
            // For messages under 256 bytes this first byte is zero, which base62Encode keeps as a
            // leading 'a'.
            data[0] = (byte) ((enc.length >>> 8) & 0xFF);
            data[1] = (byte) (enc.length & 0xFF);
            System.arraycopy(enc, 0, data, 2, enc.length);

            return base62Encode(data);
        } catch (Throwable t) {
            LOGGER.debug("EncryptionManager: encrypt failed", t);
            return null;
        }
    }

    public static String decrypt(String payloadBase62, String secret) {
        if (payloadBase62 == null) return null;
        if (secret == null) secret = "";
        try {
            byte[] data = base62Decode(payloadBase62);
            if (data == null || data.length < 2) return null;
            // Rebuilds the length from the big-endian prefix; any bytes after 2 + len are ignored.
            int len = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            if (data.length < 2 + len) {
                LOGGER.debug("EncryptionManager: decoded data too short (have {}, need {})", data.length, 2 + len);
                return null;
            }
            byte[] enc = new byte[len];
            System.arraycopy(data, 2, enc, 0, len);

            byte[] key = sha256(secret);
            byte[] plain = new byte[len];
            for (int i = 0; i < len; ++i) {
                plain[i] = (byte) (enc[i] ^ key[i % key.length] ^ ((i * 90) & 0xFF));
            }

            return new String(plain, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            LOGGER.debug("EncryptionManager: decrypt failed", t);
            return null;
        }
    }

    public static String wrapPayload(String payloadBase62) {
        return "E[" + payloadBase62 + "]";
    }

    public static void storeSelfMapping(String payloadBase62, String originalPlaintext) {
        if (payloadBase62 == null || originalPlaintext == null) return;
        SELF_CACHE.put(payloadBase62, originalPlaintext);
    }

    public static String getSelfOriginal(String payloadBase62) {
        if (payloadBase62 == null) return null;
        return SELF_CACHE.get(payloadBase62);
    }

    /**
     * Reads the bytes as one unsigned number and writes its base-62 digits, most significant
     * first; an empty array becomes the single zero digit.
     */
    private static String base62Encode(byte[] input) {
        if (input == null) return null;
        if (input.length == 0) return String.valueOf(ALPHABET.charAt(0));

        // The number alone would drop leading zero bytes; for data {0, 5, ...} one zero becomes
        // one leading 'a', so the length prefix survives.
        int leadingZeros = 0;
        while (leadingZeros < input.length && input[leadingZeros] == 0) ++leadingZeros;

        BigInteger value = new BigInteger(1, input);
        StringBuilder sb = new StringBuilder();
        while (value.compareTo(BigInteger.ZERO) > 0) {
            BigInteger[] dr = value.divideAndRemainder(BASE);
            value = dr[0];
            int idx = dr[1].intValue();
            sb.append(ALPHABET.charAt(idx));
        }

        // Each leading zero byte is kept as one zero-digit character
        for (int i = 0; i < leadingZeros; ++i) sb.append(ALPHABET.charAt(0));

        return sb.length() == 0 ? String.valueOf(ALPHABET.charAt(0)) : sb.reverse().toString();
    }

    /**
     * Inverse of base62Encode: leading 'a' characters become zero bytes and the rest is read as a
     * base-62 number. A character outside the alphabet yields null, which makes decrypt return
     * null.
     */
    private static byte[] base62Decode(String s) {
        if (s == null || s.isEmpty()) return new byte[0];

        int leadingZeroChars = 0;
        while (leadingZeroChars < s.length() && s.charAt(leadingZeroChars) == ALPHABET.charAt(0)) ++leadingZeroChars;

        BigInteger value = BigInteger.ZERO;
        for (int i = leadingZeroChars; i < s.length(); ++i) {
            char c = s.charAt(i);
            Integer idx = INDEX_MAP.get(c);
            if (idx == null) {
                return null;
            }
            value = value.multiply(BASE).add(BigInteger.valueOf(idx));
        }

        // A zero value gives no bytes, so a string of only 'a' characters decodes to that many
        // zero bytes.
        byte[] raw = value.equals(BigInteger.ZERO) ? new byte[0] : value.toByteArray();

        // Drop the sign byte added by BigInteger.toByteArray()
        if (raw.length > 0 && raw[0] == 0) {
            byte[] tmp = new byte[raw.length - 1];
            System.arraycopy(raw, 1, tmp, 0, tmp.length);
            raw = tmp;
        }

        byte[] out = new byte[leadingZeroChars + raw.length];
        for (int i = 0; i < leadingZeroChars; ++i) out[i] = 0;
        System.arraycopy(raw, 0, out, leadingZeroChars, raw.length);
        return out;
    }

    private static byte[] sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Used only when no SHA-256 provider exists: the raw UTF-8 bytes of the secret serve
            // as the key.
            return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        }
    }
}
