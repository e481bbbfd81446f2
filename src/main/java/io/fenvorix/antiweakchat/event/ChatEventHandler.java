/*
 * Watches Enter presses in the chat GUI before the game handles them and reads the typed text from
 * the GuiChat by reflection. A config command is turned into a request to ConfigGuiOpener.
 * Otherwise, when Config enables self encryption, the message is encrypted and wrapped, and that
 * is sent in its place. The plaintext is recorded against the payload in both EncryptionManager
 * and SelfEncryptionStore before sending. Failures that occur before the event is cancelled leave
 * it alone, so the game sends the typed text as it is.
 */
package io.fenvorix.antiweakchat.event;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.crypto.EncryptionManager;
import io.fenvorix.antiweakchat.crypto.SelfEncryptionStore;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiTextField;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;

@SideOnly(Side.CLIENT)
public class ChatEventHandler {
    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");
    /**
     * Compared with the trimmed input, so the command still matches with spaces around it.
     */
    private static final String CONFIG_COMMAND = ".config-antiweakchat";

    @SubscribeEvent
    public void onGuiKeyboardPre(GuiScreenEvent.KeyboardInputEvent.Pre event) {
        if (!(event.gui instanceof GuiChat)) return;
        // Key releases fire this event too; without this check one Enter press would run the send
        // logic twice.
        if (!Keyboard.getEventKeyState()) return;
        int key = Keyboard.getEventKey();
        // Enter keys
        if (key != Keyboard.KEY_RETURN && key != Keyboard.KEY_NUMPADENTER) return;

        // Get the text from the chat text box via reflection
        String message = getGuiChatInput((GuiChat) event.gui);
        // Null means no GuiTextField could be read, and then nothing is intercepted.
        if (message == null) return;
        String trimmed = message.trim();

        // Intercept config command
        if (CONFIG_COMMAND.equals(trimmed)) {
            try { event.setCanceled(true); } catch (Throwable ignored) {}
            // This only sets a flag; the screen itself is opened on a later client tick by
            // ConfigGuiOpener.
            ConfigGuiOpener.requestOpen();
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) mc.func_147108_a(null);
            LOGGER.info("AntiWeakChat: Intercepted config command; opening config GUI");
            return;
        }

        // If self encryption enabled, take over sending
        try {
            Config cfg = ConfigManager.getConfig();
            if (cfg == null || !cfg.selfEncryptionEnabled) return;
            // These prefix checks use the untrimmed text, so " /help" with a leading space is
            // encrypted rather than passed through as a command.
            if (message.startsWith("/")) return; // commands unaffected
            if (message.startsWith(".")) return;  // skip config etc
            // A missing secret is passed on as an empty string rather than null.
            String secret = cfg.selfSecret != null ? cfg.selfSecret : "";
            // A null payload skips the cancel below, so the game sends the plaintext.
            String payload = EncryptionManager.encryptForSending(message, secret);
            if (payload != null) {
                // Store self mapping for the payload
                EncryptionManager.storeSelfMapping(payload, message);
                // Also store in SelfEncryptionStore
                SelfEncryptionStore.store(payload, message);

                String wrapped = EncryptionManager.wrapPayload(payload);
                // Cancel default chat send and send the wrapped payload instead
                try { event.setCanceled(true); } catch (Throwable ignored) {}
                Minecraft mc = Minecraft.func_71410_x();
                // The event is already cancelled here, so without a player neither the payload nor
                // the plaintext is sent.
                if (mc != null && mc.field_71439_g != null) {
                    mc.field_71439_g.func_71165_d(wrapped);
                    // Close chat
                    mc.func_147108_a(null);
                    LOGGER.info("AntiWeakChat: Sent encrypted chat message");
                } else {
                    LOGGER.warn("AntiWeakChat: No local player to send encrypted chat");
                }
            } else {
                LOGGER.warn("AntiWeakChat: Failed to encrypt outgoing message; letting vanilla send");
            }
        } catch (Throwable t) {
            LOGGER.debug("AntiWeakChat: outgoing encryption failed", t);
        }
    }

    /**
     * Scans the fields declared on the runtime class and returns the text of the first
     * GuiTextField it finds. Failing that, it looks up field_146415_a by name. It returns null if
     * both fail.
     */
    private String getGuiChatInput(GuiChat chat) {
        try {
            Field[] fields = chat.getClass().getDeclaredFields();
            for (Field f : fields) {
                try {
                    f.setAccessible(true);
                    Object val = f.get(chat);
                    if (val instanceof GuiTextField) {
                        return ((GuiTextField) val).func_146179_b();
                    }
                } catch (Throwable ignored) {}
            }
            // As a fallback, try the inputField field by its obfuscated name
            try {
                Field f = chat.getClass().getDeclaredField("field_146415_a");
                f.setAccessible(true);
                Object val = f.get(chat);
                if (val instanceof GuiTextField) {
                    return ((GuiTextField) val).func_146179_b();
                }
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
        return null;
    }
}
