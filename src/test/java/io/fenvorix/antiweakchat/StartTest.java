/*
 * Checks the mod as Session loads it on a client named Steve. The first load writes a default
 * config file with open key 54 and ignore mode whitelist. Received chat is then printed with the
 * player's own line prefixed §d and other lines unchanged.
 */
package io.fenvorix.antiweakchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fenvorix.antiweakchat.config.Config;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loadedModWritesDefaultConfigAndHandlesChat() throws Exception {
        Config saved = Session.saved();
        assertEquals(54, saved.openKey);
        assertEquals("whitelist", saved.ignoreMode);
        String out = Session.run("recv <Steve> hi", "recv <Bob> hello");
        assertTrue(out.contains("chat: \u00a7d<Steve> hi\n"), out);
        assertTrue(out.contains("chat: <Bob> hello\n"), out);
    }
}
