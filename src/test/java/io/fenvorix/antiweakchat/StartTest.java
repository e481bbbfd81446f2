package io.fenvorix.antiweakchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fenvorix.antiweakchat.config.Config;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.Reader;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loadedModWritesDefaultConfigAndHandlesChat() throws Exception {
        try (Reader r = new FileReader(Session.CONFIG_FILE)) {
            Config saved = new Gson().fromJson(r, Config.class);
            assertEquals(54, saved.openKey);
            assertEquals("whitelist", saved.ignoreMode);
        }
        String out = Session.run("recv <Steve> hi", "recv <Bob> hello");
        assertTrue(out.contains("chat: \u00a7d<Steve> hi\n"), out);
        assertTrue(out.contains("chat: <Bob> hello\n"), out);
    }
}
