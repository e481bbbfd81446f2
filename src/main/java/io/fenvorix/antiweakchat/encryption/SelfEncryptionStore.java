/*
 * Keeps a bounded map from encrypted token to original text behind static methods; the
 * synchronized wrapper serializes access across threads.
 */
package io.fenvorix.antiweakchat.encryption;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelfEncryptionStore {
    private static final int MAX_ENTRIES = 1000;
    private static final Map<String, String> STORE = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            // The insertion-ordered map drops its oldest entry once a put pushes the size past
            // 1000, so at most 1000 mappings remain; re-putting an existing key keeps its old
            // position.
            return size() > MAX_ENTRIES;
        }
    });

    public static void store(String encryptedInner, String original) {
        if (encryptedInner == null || original == null) return;
        STORE.put(encryptedInner, original);
    }
    public static String retrieve(String encryptedInner) {
        if (encryptedInner == null) return null;
        return STORE.get(encryptedInner);
    }

    public static void clear() {
        STORE.clear();
    }
}
