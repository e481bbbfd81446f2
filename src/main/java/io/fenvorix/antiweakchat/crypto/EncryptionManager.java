/*
 * Turns chat text into a compact alphanumeric token and back, using a key derived from a shared
 * secret. encryptForSending encodes the text as UTF-8, XORs each byte with the SHA-256 of the
 * secret and a byte that depends on its position, adds a two-byte big-endian length in front and
 * base62-encodes the result. decrypt reverses these steps with the same secret. wrapPayload adds
 * the E[...] marker, and a process-wide map lets the sender look up its own plaintext by token.
 */
package io.fenvorix.antiweakchat.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * XOR-based base62 encryption manager (compact).
 * Payload format (binary before base62): [lenHi lenLo] + (len bytes)
 * Encoded output uses wrapper: E[<base62>]
 */
public class EncryptionManager {
    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");
    /**
     * Digit order of the base62 code; index 0 is 'a', so 'a' stands for zero both as a digit and
     * in leading-zero handling.
     */
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final BigInteger BASE = BigInteger.valueOf(ALPHABET.length());
    /**
     * Reverse lookup from character to digit value, filled once by the static block; characters
     * outside the alphabet are missing from it and make decoding fail.
     */
    private static final Map<Character, Integer> INDEX_MAP = new HashMap<>();
    static {
        for (int i = 0; i < ALPHABET.length(); i++) INDEX_MAP.put(ALPHABET.charAt(i), i);
    }

    // cache for self-produced encryptions -> original
    private static final Map<String, String> SELF_CACHE = new ConcurrentHashMap<>();

    /**
     * Encrypt plaintext and return base62 payload (or null on failure).
     */
    public static String encryptForSending(String plainText, String secret) {
        if (plainText == null) return null;
        if (secret == null) secret = "";
        try {
            byte[] pt = plainText.getBytes(StandardCharsets.UTF_8);
            // The byte count must fit the two-byte header, so input is limited to 65535 UTF-8
            // bytes; longer input returns null.
            if (pt.length > 0xFFFF) {
                LOGGER.warn("EncryptionManager: message too long to encrypt (length {})", pt.length);
                return null;
            }
            byte[] key = sha256(secret);
            int keyLen = key.length;
            byte[] enc = new byte[pt.length];
            for (int i = 0; i < pt.length; i++) {
                // Each byte is XORed with the key byte at i mod key length (32 for SHA-256) and
                // with the low byte of i*0x5A; e.g. at i=3 that mask is 270 & 0xFF = 14. XOR
                // undoes itself, so decrypt applies the same expression.
                enc[i] = (byte) ((pt[i] ^ key[i % keyLen] ^ ((i * 0x5A) & 0xFF)) & 0xFF);
            }
            byte[] payload = new byte[2 + enc.length];
            // The length header is big-endian; e.g. 300 bytes gives 0x01 then 0x2C.
            payload[0] = (byte) ((enc.length >>> 8) & 0xFF);
            payload[1] = (byte) (enc.length & 0xFF);
            System.arraycopy(enc, 0, payload, 2, enc.length);
            return base62Encode(payload);
        } catch (Throwable t) {
            LOGGER.debug("EncryptionManager: encrypt failed", t);
            return null;
        }
    }

    /**
     * Decrypt base62 payload (without E[...] wrapper). Returns plaintext or null.
     */
    public static String decrypt(String payloadBase62, String secret) {
        if (payloadBase62 == null) return null;
        if (secret == null) secret = "";
        try {
            byte[] data = base62Decode(payloadBase62);
            // Fewer than two bytes means there is no length header; this includes a token that
            // fails to decode and comes back null.
            if (data == null || data.length < 2) return null;
            int len = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            // Bytes past the declared length are ignored; only too few bytes causes a rejection.
            if (data.length < 2 + len) {
                LOGGER.debug("EncryptionManager: decoded data too short (have {}, need {})", data.length, 2 + len);
                return null;
            }
            byte[] enc = new byte[len];
            System.arraycopy(data, 2, enc, 0, len);
            byte[] key = sha256(secret);
            int keyLen = key.length;
            byte[] plain = new byte[len];
            for (int i = 0; i < len; i++) {
                plain[i] = (byte) ((enc[i] ^ key[i % keyLen] ^ ((i * 0x5A) & 0xFF)) & 0xFF);
            }
            // A wrong secret still gives bytes that decode to some string, with invalid sequences
            // turned into replacement characters, so a non-null result does not prove the secret
            // matched.
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            LOGGER.debug("EncryptionManager: decrypt failed", t);
            return null;
        }
    }

    public static String wrapPayload(String payloadBase62) {
        return "E[" + payloadBase62 + "]";
    }

    // ===== self-cache helpers =====
    public static void storeSelfMapping(String payloadBase62, String originalPlaintext) {
        if (payloadBase62 == null || originalPlaintext == null) return;
        SELF_CACHE.put(payloadBase62, originalPlaintext);
    }

    public static String getSelfOriginal(String payloadBase62) {
        if (payloadBase62 == null) return null;
        return SELF_CACHE.get(payloadBase62);
    }

    // ===== base62 encode/decode =====
    private static String base62Encode(byte[] input) {
        if (input == null) return null;
        // An empty array encodes to the single zero digit.
        if (input.length == 0) return String.valueOf(ALPHABET.charAt(0));
        int leadingZeros = 0;
        while (leadingZeros < input.length && input[leadingZeros] == 0) leadingZeros++;
        BigInteger value = new BigInteger(1, input);
        StringBuilder sb = new StringBuilder();
        // Repeated division produces base-62 digits least significant first, which is why the
        // result is reversed at the end.
        while (value.compareTo(BigInteger.ZERO) > 0) {
            BigInteger[] dr = value.divideAndRemainder(BASE);
            value = dr[0];
            int idx = dr[1].intValue();
            sb.append(ALPHABET.charAt(idx));
        }
        for (int i = 0; i < leadingZeros; i++) sb.append(ALPHABET.charAt(0));
        // The zero digits were appended before the reverse, so they end up at the front.
        return sb.length() == 0 ? String.valueOf(ALPHABET.charAt(0)) : sb.reverse().toString();
    }

    private static byte[] base62Decode(String s) {
        if (s == null || s.isEmpty()) return new byte[0];
        int leadingZeroChars = 0;
        while (leadingZeroChars < s.length() && s.charAt(leadingZeroChars) == ALPHABET.charAt(0)) leadingZeroChars++;
        BigInteger value = BigInteger.ZERO;
        for (int i = leadingZeroChars; i < s.length(); i++) {
            char c = s.charAt(i);
            Integer idx = INDEX_MAP.get(c);
            if (idx == null) return null;
            value = value.multiply(BASE).add(BigInteger.valueOf(idx));
        }
        // toByteArray adds a 0x00 sign byte when the top bit is set; the next step strips it so
        // the byte count matches what was encoded.
        byte[] raw = value.equals(BigInteger.ZERO) ? new byte[0] : value.toByteArray();
        if (raw.length > 0 && raw[0] == 0) {
            byte[] tmp = new byte[raw.length - 1];
            System.arraycopy(raw, 1, tmp, 0, tmp.length);
            raw = tmp;
        }
        // One zero byte is put back at the front for each leading zero digit; the explicit fill
        // repeats Java's default zero initialisation.
        byte[] out = new byte[leadingZeroChars + raw.length];
        for (int i = 0; i < leadingZeroChars; i++) out[i] = 0;
        System.arraycopy(raw, 0, out, leadingZeroChars, raw.length);
        return out;
    }

    /**
     * SHA-256 gives a 32-byte key; if the algorithm is unavailable, the raw UTF-8 bytes of the
     * secret are used instead.
     */
    private static byte[] sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        }
    }
}
