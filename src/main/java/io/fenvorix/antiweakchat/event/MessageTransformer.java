/*
 * Processes each chat message the client receives. It records the untouched component in chat
 * history, works out a sender name from the plain text, and cancels the event when the ignore
 * rules say so. It then replaces E[...] tokens it can decrypt, passes the result to colouring and
 * writes any new component back onto the event. Sender lookup, ignore checks and front checks all
 * use a case-insensitive substring search for a detection pattern, in which the literal PLAYERNAME
 * is swapped for a concrete name. The config is fetched from ConfigManager on every call, and the
 * local player name comes from the Minecraft client singleton.
 */
package io.fenvorix.antiweakchat.event;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.crypto.EncryptionManager;
import io.fenvorix.antiweakchat.crypto.SelfEncryptionStore;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SideOnly(Side.CLIENT)
public class MessageTransformer {

    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");
    /**
     * Group 0 is the whole token including the E[ and ] wrapper, and group 1 is the alphanumeric
     * payload alone.
     */
    private static final Pattern ENC_PATTERN = Pattern.compile("E\\[([A-Za-z0-9]+)\\]");

    /**
     * Order matters here. History gets the component before the ignore check can cancel, so
     * ignored messages are still recorded. Ignore rules run on the text before decryption. The
     * sender name is computed once and reused for decryption and colouring.
     */
    @SubscribeEvent
    public void onClientChatReceived(ClientChatReceivedEvent event) {
        IChatComponent original = event.message;
        if (original == null) return;

        String rawText = original.func_150260_c();
        LOGGER.debug("[MessageTransformer] Received: '{}'", rawText);

        // Extract the sender username for coloring checks
        String senderName = extractSenderName(event.message.func_150260_c());
        LOGGER.debug("[MessageTransformer] extractSenderName -> {}", senderName);

        try {
            ChatHistory.addRaw(original);
        } catch (Exception e) {
            LOGGER.debug("[MessageTransformer] Failed to add raw message", e);
        }

        // Apply ignore rules before decryption and colouring
        try {
            // If this check throws, the catch below only logs it, so the message is neither
            // cancelled nor skipped.
            if (shouldIgnoreMessage(rawText, senderName)) {
                LOGGER.info("[MessageTransformer] Ignoring message due to ignore rules: '{}'", rawText);
                event.setCanceled(true);
                return;
            }
        } catch (Exception e) {
            LOGGER.debug("[MessageTransformer] Error while checking ignore rules", e);
        }

        // Apply decryption if needed
        try {
            IChatComponent dec = applyDecryptionIfNeeded(original, senderName);
            // Decryption returns the same instance when nothing was replaced, so an identity
            // comparison is enough to tell whether the text changed.
            if (dec != null && dec != original) {
                original = dec;
                rawText = original.func_150260_c();
                LOGGER.debug("[MessageTransformer] Decrypted message: '{}'", rawText);
            }
        } catch (Exception e) {
            LOGGER.debug("[MessageTransformer] Error during decryption", e);
        }

        // Unlike the earlier stages, this call is not wrapped in a try block, and a null result
        // cancels the event outright.
        IChatComponent transformed = transformMessage(original, senderName);
        if (transformed == null) {
            // suppress message
            LOGGER.info("[MessageTransformer] Message suppressed by transform (null returned)");
            event.setCanceled(true);
            return;
        }

        if (transformed != original) {
            LOGGER.debug("[MessageTransformer] Message transformed");
            event.message = transformed;
        } else {
            LOGGER.debug("[MessageTransformer] No transformation applied");
        }
    }

    /**
     * Tries three strategies and returns the first hit: a leading <name> prefix, then a leading
     * name: prefix, then the detection pattern for the local player followed by each friend.
     * Returns null on null input, when nothing matches, or when any step throws. Example: "<Steve>
     * hi" gives end=6 and returns Steve.
     */
    public static String extractSenderName(String rawText) {
        if (rawText == null) return null;
        String s = rawText.trim();
        try {
            // Common server format: <username> message
            if (s.startsWith("<")) {
                int end = s.indexOf('>');
                // end > 1 requires at least one character between the brackets. end <= 17 caps the
                // name at 16 characters, because '<' sits at index 0.
                if (end > 1 && end <= 17) {
                    String candidate = s.substring(1, end).trim();
                    if (candidate.matches("[A-Za-z0-9_]{1,16}")) return candidate;
                }
            }

            // Other common formats: "username: message"
            int colon = s.indexOf(':');
            // The name must be the whole prefix before the first colon. For "[VIP] Bob: hi" the
            // candidate "[VIP] Bob" fails the regex and this step yields nothing.
            if (colon > 0 && colon <= 16) {
                String candidate = s.substring(0, colon).trim();
                if (candidate.matches("[A-Za-z0-9_]{1,16}")) return candidate;
            }

            // For detection approach as a fallback: try matching configured player-name patterns
            Config cfg = ConfigManager.getConfig();
            // With no configured method, the pattern becomes the bare name itself.
            String method = (cfg != null && cfg.playerNameDetectionMethod != null && !cfg.playerNameDetectionMethod.isEmpty()) ? cfg.playerNameDetectionMethod : "PLAYERNAME";

            String local = null;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g != null) local = mc.field_71439_g.func_70005_c_();
            if (local != null) {
                // This matches the name anywhere in the text, not only at the sender position.
                // Friends are then tried in map iteration order, so the first friend in that order
                // wins, not the one that appears earliest in the text.
                int idx = indexOfDetection(method.replace("PLAYERNAME", local), s);
                if (idx >= 0) return local;
            }

            if (cfg != null && cfg.friends != null) {
                for (Map.Entry<String, Config.FriendConfig> e : cfg.friends.entrySet()) {
                    String friend = e.getKey();
                    if (friend == null) continue;
                    int idx = indexOfDetection(method.replace("PLAYERNAME", friend), s);
                    if (idx >= 0) return friend;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Returns true if the given message (raw text) and/or sender should be ignored
     * based on the user's ignore settings.
     */
    public static boolean shouldIgnoreMessage(String rawText, String senderName) {
        // Returns false when the config is missing or ignoring is disabled. Otherwise the mention
        // exceptions are checked first, then the list-mode decision is made, and last the front
        // checks can only turn an ignore into a keep.
        Config cfg = ConfigManager.getConfig();
        if (cfg == null || !cfg.ignoreEnabled) return false;

        String text = rawText == null ? "" : rawText;
        String method = (cfg.playerNameDetectionMethod != null && !cfg.playerNameDetectionMethod.isEmpty()) ? cfg.playerNameDetectionMethod : "PLAYERNAME";

        // Check exception logic: if enabled, do not ignore messages that mention self/friends
        boolean mentionsSpecial = false;
        // A mention of yourself or any friend anywhere in the text overrides every rule below.
        if (cfg.ignoreExceptionsEnabled) {
            if (containsSelf(text, method)) mentionsSpecial = true;
            if (!mentionsSpecial && containsAnyFriend(text, method)) mentionsSpecial = true;
            if (mentionsSpecial) return false;
        }

        // Any other ignoreMode value, including null, takes the whitelist branch.
        boolean isBlacklist = "blacklist".equalsIgnoreCase(cfg.ignoreMode);

        // This membership test is exact and case-sensitive, while the name scan below is
        // case-insensitive.
        boolean senderInList = senderName != null && cfg.ignoreList.contains(senderName);

        boolean anyIgnoreNamePresent = false;
        String firstIgnoreFound = null;
        int firstIgnoreIndex = Integer.MAX_VALUE;
        // The scan keeps the earliest text position among all list names. Because the comparison
        // is strict, a tie keeps the name that comes first in the list.
        for (String name : cfg.ignoreList) {
            if (name == null) continue;
            String pattern = method.replace("PLAYERNAME", name);
            int idx = indexOfDetection(pattern, text);
            if (idx >= 0) {
                anyIgnoreNamePresent = true;
                if (idx < firstIgnoreIndex) {
                    firstIgnoreIndex = idx;
                    firstIgnoreFound = name;
                }
            }
        }

        boolean decision;
        // Example with list {Bob}. In whitelist mode, sender Bob is ignored, and so is sender Amy
        // writing "hi bob". In blacklist mode, a known sender is ignored unless listed, and an
        // unknown sender's message is ignored unless some listed name appears in it.
        if (!isBlacklist) {
            // Whitelist mode: ignore if sender is in list or if any ignore-list name is present
            decision = senderInList || anyIgnoreNamePresent;
        } else {
            // Blacklist mode: ignore if sender not in list (and present), or none of the ignore names are present
            if (senderName != null) {
                decision = !senderInList;
            } else {
                decision = !anyIgnoreNamePresent;
            }
        }

        // If we intend to ignore but a configured "front-check" is enabled, and the
        // matched ignore-list name appears after that targeted name, we should NOT ignore.
        try {
            // Example: the self check is on, you are Steve, and the text is "Steve: Bob is here"
            // with Bob listed. Steve is at index 0 and Bob at index 7, so the message is kept. A
            // blacklist ignore with no sender implies no listed name was found, so ignoreIdx is -1
            // and this check never applies.
            if (decision) {
                if (cfg.ignoreSelfFrontCheck || cfg.ignoreFriendsFrontCheck) {
                    int selfIdx = cfg.ignoreSelfFrontCheck ? indexOfSelf(text, method) : -1;
                    int friendIdx = cfg.ignoreFriendsFrontCheck ? indexOfFirstFriend(text, method) : -1;

                    int ignoreIdx = (firstIgnoreIndex == Integer.MAX_VALUE) ? -1 : firstIgnoreIndex;

                    if (ignoreIdx >= 0) {
                        if (cfg.ignoreSelfFrontCheck && selfIdx >= 0 && selfIdx < ignoreIdx) {
                            // self appears earlier than the ignore-list name, so don't ignore
                            decision = false;
                        } else if (cfg.ignoreFriendsFrontCheck && friendIdx >= 0 && friendIdx < ignoreIdx) {
                            decision = false;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // on error, fall back to the decision we computed
        }

        return decision;
    }

    /**
     * Returns false when there is no client or local player.
     */
    private static boolean containsSelf(String text, String method) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null) {
            String local = mc.field_71439_g.func_70005_c_();
            if (local != null) {
                String pattern = method.replace("PLAYERNAME", local);
                return indexOfDetection(pattern, text) >= 0;
            }
        }
        return false;
    }

    /**
     * Uses the same lookup as containsSelf but returns the match position, or -1 when no player is
     * available.
     */
    private static int indexOfSelf(String text, String method) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null) {
            String local = mc.field_71439_g.func_70005_c_();
            if (local != null) {
                String pattern = method.replace("PLAYERNAME", local);
                return indexOfDetection(pattern, text);
            }
        }
        return -1;
    }

    private static boolean containsAnyFriend(String text, String method) {
        Config cfg = ConfigManager.getConfig();
        if (cfg != null && cfg.friends != null) {
            for (Map.Entry<String, Config.FriendConfig> e : cfg.friends.entrySet()) {
                String name = e.getKey();
                if (name == null) continue;
                String pattern = method.replace("PLAYERNAME", name);
                if (indexOfDetection(pattern, text) >= 0) return true;
            }
        }
        return false;
    }

    /**
     * Returns the smallest match position across all friends, or -1 when there is no config or no
     * friend matches.
     */
    private static int indexOfFirstFriend(String text, String method) {
        Config cfg = ConfigManager.getConfig();
        if (cfg != null && cfg.friends != null) {
            int best = Integer.MAX_VALUE;
            for (Map.Entry<String, Config.FriendConfig> e : cfg.friends.entrySet()) {
                String name = e.getKey();
                if (name == null) continue;
                String pattern = method.replace("PLAYERNAME", name);
                int idx = indexOfDetection(pattern, text);
                if (idx >= 0 && idx < best) best = idx;
            }
            return best == Integer.MAX_VALUE ? -1 : best;
        }
        return -1;
    }

    /**
     * Both strings are lowercased with the default locale, and the match is a plain substring with
     * no word boundaries, so "Bob" also matches inside "Bobby".
     */
    private static int indexOfDetection(String literalPattern, String text) {
        if (literalPattern == null || text == null) return -1;
        // case-insensitive literal match
        String needle = literalPattern.toLowerCase();
        String hay = text.toLowerCase();
        return hay.indexOf(needle);
    }

    /**
     * Compares the sender to the local player's name exactly and case-sensitively. Returns false
     * when there is no player or no sender.
     */
    private static boolean isSelfMessage(String senderName) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null && senderName != null) {
            return mc.field_71439_g.func_70005_c_().equals(senderName);
        }
        return false;
    }

    /**
     * Returns the same instance when there are no tokens or none could be decrypted. Otherwise it
     * returns a new ChatComponentText built from the flattened text, so styling from the original
     * component is not carried over. Any Throwable also returns the original.
     */
    public static IChatComponent applyDecryptionIfNeeded(IChatComponent original, String senderName) {
        if (original == null) return null;
        String text = original.func_150260_c();
        try {
            Matcher encMatcher = ENC_PATTERN.matcher(text);

            // Quick exit: no encrypted segments
            if (!encMatcher.find()) return original;

            Config cfg = ConfigManager.getConfig();
            StringBuffer sb = new StringBuffer();
            boolean replaced = false;

            // Iterate all encrypted segments, replacing those we can decrypt
            do {
                String payload = encMatcher.group(1);
                String replacement = null;

                // Priority: if self-decryption enabled and message is from self, try stored originals first
                if (senderName != null && cfg != null && cfg.selfDecryptionEnabled && isSelfMessage(senderName)) {
                    String orig = SelfEncryptionStore.retrieve(payload);
                    if (orig == null) orig = EncryptionManager.getSelfOriginal(payload);
                    if (orig != null) replacement = orig;
                }

                // Next, try friend secret if enabled and no replacement yet
                if (replacement == null && senderName != null && cfg != null && cfg.friendDecryptionEnabled && cfg.friendSecrets != null) {
                    String secret = cfg.friendSecrets.get(senderName);
                    if (secret != null && !secret.isEmpty()) {
                        String dec = EncryptionManager.decrypt(payload, secret);
                        if (dec != null) replacement = dec;
                    }
                }

                // Tokens that cannot be decrypted are copied back unchanged. replaced records
                // whether at least one token changed.
                if (replacement == null) {
                    // leave the original token unchanged
                    replacement = encMatcher.group(0);
                } else {
                    replaced = true;
                }

                // Escape backslashes and dollar signs in replacement for appendReplacement
                String safe = Matcher.quoteReplacement(replacement);
                encMatcher.appendReplacement(sb, safe);
            } while (encMatcher.find());
            // appendTail copies whatever text follows the last token.
            encMatcher.appendTail(sb);

            if (!replaced) return original;
            return new ChatComponentText(sb.toString());
        } catch (Throwable t) {
            // On any error, return the original to avoid breaking chat
            return original;
        }
    }

    // Delegates colouring to ChatRenderHandler
    public static IChatComponent transformMessage(IChatComponent original, String senderName) {
        // A null result here makes the handler cancel the message.
        return ChatRenderHandler.applyColouring(original, senderName);
    }
}
