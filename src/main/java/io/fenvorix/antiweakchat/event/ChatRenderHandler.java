package io.fenvorix.antiweakchat.event;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.util.ColourUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces vanilla chat drawing with the last 10 history lines that the ignore rules let through,
 * each decrypted and coloured. It also offers component colouring for other callers.
 */
@SideOnly(Side.CLIENT)
public class ChatRenderHandler {

    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Pre event) {
        try {
            // Keep the history rebuild hook: run decryption/rebuild during chat overlay rendering
            if (event.type == RenderGameOverlayEvent.ElementType.CHAT) {
                // Rebuild chat from history before rendering
                ChatHistory.handleRenderEvent();
                // Now cancel vanilla chat rendering and draw our own clean renderer
                if (event.isCancelable()) {
                    // If the event cannot be cancelled, vanilla chat is drawn and the custom
                    // renderer is skipped.
                    event.setCanceled(true);
                    renderCustomChat(Minecraft.func_71410_x());
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void renderCustomChat(Minecraft mc) {
        if (mc == null || mc.field_71466_p == null) return;
        FontRenderer fr = mc.field_71466_p;
        ScaledResolution sr = new ScaledResolution(mc);
        int height = sr.func_78328_b();
        int marginLeft = 2;
        int marginBottom = 30; // leave room for input box
        // Example: a font height of 9 gives 11 pixels per line.
        int lineHeight = fr.field_78288_b + 2;
        int maxLines = 10;

        // Fetch recent history and draw from bottom up
        List<String> recent = ChatHistory.getRecent(maxLines);
        // Lines the ignore rules keep out of the game's chat stay off the overlay too
        recent.removeIf(raw -> MessageTransformer.shouldIgnoreMessage(raw, MessageTransformer.extractSenderName(raw)));
        // Places the last line so it ends 30 pixels above the bottom. Example: height 240 with 10
        // lines of 11 gives a start y of 100.
        int y = height - marginBottom - (lineHeight * recent.size());
        for (String raw : recent) {
            // For each line, resolve sender and apply decryption if possible
            try {
                String sender = MessageTransformer.extractSenderName(raw);
                IChatComponent dec = MessageTransformer.applyDecryptionIfNeeded(new ChatComponentText(raw), sender);
                if (dec == null) dec = new ChatComponentText(raw);
                String text = dec.func_150260_c();
                int colour = resolveColour(text, sender);
                // The alpha byte is forced to opaque, keeping the low 24 RGB bits.
                fr.func_175063_a(text, marginLeft, y, 0xFF000000 | (colour & 0xFFFFFF));
            } catch (Throwable t) {
                // Any failure, including a bad detection regex, draws the raw line in opaque
                // white.
                fr.func_175063_a(raw, marginLeft, y, 0xFFFFFFFF);
            }
            y += lineHeight;
        }
    }

    /**
     * Order is self, then friends in map iteration order, then base. The caller adds alpha to the
     * 0xFFFFFF default.
     */
    private static int resolveColour(String messageText, String senderName) {
        Config config = ConfigManager.getConfig();
        if (config == null) return 0xFFFFFF;
        String detectionMethod = (config.playerNameDetectionMethod != null && !config.playerNameDetectionMethod.isEmpty())
                ? config.playerNameDetectionMethod : "PLAYERNAME";
        if (config.selfColourEnabled) {
            if (senderName != null && isSelfMessage(senderName)) return config.selfColour | 0xFF000000;
            Minecraft mc = Minecraft.func_71410_x();
            String local = (mc != null && mc.field_71439_g != null) ? mc.field_71439_g.func_70005_c_() : null;
            if (local != null) {
                // Only the name is quoted. The rest of the detection method is a regex, so invalid
                // config text makes compile throw.
                String patternStr = detectionMethod.replace("PLAYERNAME", Pattern.quote(local));
                // The .* wrap allows a match anywhere, ignoring case. Without DOTALL, text
                // containing a newline never matches.
                Pattern p = Pattern.compile(".*" + patternStr + ".*", Pattern.CASE_INSENSITIVE);
                if (p.matcher(messageText).matches()) return config.selfColour | 0xFF000000;
            }
        }
        if (config.friendColourEnabled && config.friends != null) {
            for (Map.Entry<String, Config.FriendConfig> e : config.friends.entrySet()) {
                String friendName = e.getKey();
                int friendColour = e.getValue().colour;
                if (matchesPlayerName(friendName, messageText, detectionMethod)) return friendColour | 0xFF000000;
            }
        }
        if (config.baseColourEnabled) return config.baseColour | 0xFF000000;
        return 0xFFFFFF;
    }

    /**
     * Apply colouring to a chat message component based on config settings
     * @param originalComponent The original message component
     * @param senderName The name of the player who sent the message (can be null)
     * @return A new component with colouring applied, or the original if it or the config is null
     */
    public static IChatComponent applyColouring(IChatComponent originalComponent, String senderName) {
        Config config = ConfigManager.getConfig();

        // A null component is returned as null.
        if (originalComponent == null || config == null) {
            return originalComponent;
        }

        String messageText = originalComponent.func_150260_c();

        LOGGER.debug("[ChatRenderHandler] applyColouring - message='{}', senderParam='{}'", messageText, senderName);

        // Get detection regex pattern, default to PLAYERNAME placeholder
        String detectionMethod = config.playerNameDetectionMethod;
        if (detectionMethod == null || detectionMethod.isEmpty()) {
            detectionMethod = "PLAYERNAME";
        }

        // Helper function
        Function<Integer, IChatComponent> makeColoured = rgb -> {
            // Every result is a new flat text component. Original styling and child components are
            // replaced by the one formatting that ColourUtil picks.
            ChatComponentText t = new ChatComponentText(messageText);
            t.func_150256_b().func_150238_a(ColourUtil.rgbToEnumChatFormatting(rgb));
            return t;
        };

        // 1) SELF colouring - prioritise sender-based detection when possible
        if (config.selfColourEnabled) {
            // A known sender who is not the local player gets no regex self check, unlike in
            // resolveColour.
            if (senderName != null) {
                boolean isSelf = isSelfMessage(senderName);
                LOGGER.debug("[ChatRenderHandler] Sender-based self check: sender='{}' -> {}", senderName, isSelf);
                if (isSelf) return makeColoured.apply(config.selfColour);
            } else {
                // Try to derive local player name and perform detection-builder regex
                String local = null;
                Minecraft mc = Minecraft.func_71410_x();
                if (mc != null && mc.field_71439_g != null) {
                    local = mc.field_71439_g.func_70005_c_();
                }
                if (local != null) {
                    String patternStr = detectionMethod.replace("PLAYERNAME", Pattern.quote(local));
                    Pattern p = Pattern.compile(".*" + patternStr + ".*", Pattern.CASE_INSENSITIVE);
                    boolean matched = p.matcher(messageText).matches();
                    LOGGER.debug("[ChatRenderHandler] Detection-based self check matched={}", matched);
                    if (matched) return makeColoured.apply(config.selfColour);
                }
            }
        }

        // 2) FRIENDS colouring - check any configured friend in detection format
        if (config.friendColourEnabled && config.friends != null && !config.friends.isEmpty()) {
            for (Map.Entry<String, Config.FriendConfig> e : config.friends.entrySet()) {
                String friendName = e.getKey();
                int friendColour = e.getValue().colour;
                boolean matched = matchesPlayerName(friendName, messageText, detectionMethod);
                LOGGER.debug("[ChatRenderHandler] Friend check '{}' -> matched={}", friendName, matched);
                if (matched) return makeColoured.apply(friendColour);
            }
        }

        // 3) BASE colouring
        if (config.baseColourEnabled) {
            return makeColoured.apply(config.baseColour);
        }

        // Default - plain text, no colouring
        return new ChatComponentText(messageText);
    }

    /**
     * Check if the message is from the local player
     */
    private static boolean isSelfMessage(String senderName) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null && senderName != null) {
            // Exact, case-sensitive comparison, while the regex checks ignore case.
            return mc.field_71439_g.func_70005_c_().equals(senderName);
        }
        return false;
    }

    /**
     * Check if the message contains a specific player's name
     */
    private static boolean matchesPlayerName(String playerName, String messageText, String detectionMethod) {
        if (playerName == null) {
            return false;
        }

        // Build the pattern for this player
        String pattern = detectionMethod.replace("PLAYERNAME", Pattern.quote(playerName));
        Pattern namePattern = Pattern.compile(".*" + pattern + ".*", Pattern.CASE_INSENSITIVE);

        return namePattern.matcher(messageText).matches();
    }

    /**
     * Create a coloured chat component with the specified colour
     */
    public static IChatComponent createColouredComponent(IChatComponent original, int colour) {
        // The original must not be null. Its styling and children are dropped.
        ChatComponentText newComponent = new ChatComponentText(original.func_150260_c());
        newComponent.func_150256_b().func_150238_a(ColourUtil.rgbToEnumChatFormatting(colour));
        return newComponent;
    }
}
