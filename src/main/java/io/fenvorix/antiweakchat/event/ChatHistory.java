/*
 * Keeps a bounded, synchronized list of formatted chat strings and can rebuild the game's chat GUI
 * from them. requestRefresh raises two flags. The tick handler consumes one at the end of a client
 * tick and schedules a rebuild through func_152344_a. handleRenderEvent, which runs while the chat
 * overlay is rendering, consumes the other and rebuilds at once, so one request can cause two
 * rebuilds. Each rebuild clears the chat GUI by reflection. It then finds an add method by
 * reflection and replays every stored line through MessageTransformer's ignore, decrypt and
 * transform steps.
 */
package io.fenvorix.antiweakchat.event;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores raw chat messages and provides a method to rebuild the ingame chat GUI
 * from that raw history.
 */
@SideOnly(Side.CLIENT)
public class ChatHistory {
    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");

    // Recent raw messages (full rendered IChatComponent text)
    private static final List<String> HISTORY = Collections.synchronizedList(new ArrayList<>());
    /**
     * Consumed by the end-of-tick handler.
     */
    private static volatile boolean refreshRequested = false;
    /**
     * Consumed by handleRenderEvent; it is independent of refreshRequested, so clearing one leaves
     * the other set.
     */
    private static volatile boolean renderRefreshPending = false;
    /**
     * When full, the oldest entry is dropped first: with 1000 stored, adding one more removes
     * index 0.
     */
    private static final int MAX_HISTORY = 1000;

    public static void addRaw(IChatComponent original) {
        if (original == null) return;
        // Locking the list makes the size check, the removal and the add one atomic step; the
        // synchronized wrapper alone locks each call separately.
        synchronized (HISTORY) {
            if (HISTORY.size() >= MAX_HISTORY) {
                HISTORY.remove(0);
            }
            // If the formatted text throws, func_150260_c is stored instead.
            try {
                HISTORY.add(original.func_150254_d()); // formatted text
            } catch (Throwable t) {
                // fallback to plain text if formatted not available
                HISTORY.add(original.func_150260_c());
            }
        }
    }

    public static void requestRefresh() {
        refreshRequested = true;
        // We'll also mark for immediate render-time rebuild if possible
        renderRefreshPending = true;
    }

    /**
     * Returns a new list of the last max entries, oldest first, which callers may modify. A max
     * below 1 is treated as 1. For example, with size 25 and max 10, from is 15, so entries 15 to
     * 24 are returned. An empty history gives an empty list.
     */
    public static List<String> getRecent(int max) {
        ArrayList<String> out = new ArrayList<>();
        synchronized (HISTORY) {
            int size = HISTORY.size();
            int from = Math.max(0, size - Math.max(1, max));
            for (int i = from; i < size; i++) {
                out.add(HISTORY.get(i));
            }
        }
        return out;
    }

    /**
     * Called from render overlay handler to perform a rebuild immediately during the render pass.
     */
    public static void handleRenderEvent() {
        if (!renderRefreshPending) return;
        // Cleared before the rebuild, so a rebuild that fails is not retried on every frame.
        renderRefreshPending = false;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71456_v == null) return;
        try {
            // Rebuild the chat GUI synchronously before chat is rendered
            rebuildChat(mc);
        } catch (Exception e) {
            LOGGER.error("ChatHistory: rebuild on render failed", e);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!refreshRequested) return;
        // Cleared before scheduling, so several requests made between ticks lead to a single
        // scheduled rebuild.
        refreshRequested = false;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71456_v == null) return;

        // Schedule on main thread
        mc.func_152344_a(new Runnable() {
            @Override
            public void run() {
                // This runs later on the thread that func_152344_a hands it to, using the captured
                // mc.
                rebuildChat(mc);
            }
        });
    }

    /**
     * Errors on single lines are logged and skipped, so one bad line does not stop the replay; any
     * other error aborts the whole rebuild.
     */
    private static void rebuildChat(Minecraft mc) {
        try {
            GuiNewChat chatGUI = mc.field_71456_v.func_146158_b();
            if (chatGUI == null) return;

            // Clear existing chat lines via reflection where possible
            boolean cleared = clearChatComponent(chatGUI);
            // If nothing could be cleared, the replay adds every stored line again on top of the
            // existing chat.
            if (!cleared) {
                LOGGER.debug("ChatHistory: couldn't clear chat; may duplicate messages on rebuild");
            } else {
                LOGGER.debug("ChatHistory: cleared chat component");
            }

            // Find a method to add a line to chat: method with one parameter of IChatComponent
            Method addMethod = findAddMessageMethod(chatGUI.getClass());
            if (addMethod == null) {
                LOGGER.warn("ChatHistory: couldn't find method to add chat lines");
                return;
            }
            addMethod.setAccessible(true);

            // Iterating a synchronized list needs a manual lock. Holding it for the whole replay
            // also makes addRaw calls from other threads wait until the replay finishes.
            synchronized (HISTORY) {
                // For each raw message, attempt decryption via MessageTransformer then re-add
                for (String raw : HISTORY) {
                    try {
                        String sender = MessageTransformer.extractSenderName(raw);
                        // If message should be ignored, skip re-adding it
                        boolean shouldIgnore = false;
                        try {
                            shouldIgnore = MessageTransformer.shouldIgnoreMessage(raw, sender);
                        } catch (Exception e) {
                            LOGGER.debug("ChatHistory: ignore check failed", e);
                        }
                        if (shouldIgnore) {
                            LOGGER.info("ChatHistory: skipping message due to ignore rules: '{}'", raw);
                            continue;
                        }

                        // The stored formatted string, formatting codes included, is wrapped as a
                        // plain text component.
                        IChatComponent comp = new ChatComponentText(raw);
                        IChatComponent decrypted = MessageTransformer.applyDecryptionIfNeeded(comp, sender);
                        // When decryption yields null, the raw line is used unchanged.
                        if (decrypted == null) decrypted = new ChatComponentText(raw);
                        IChatComponent out = MessageTransformer.transformMessage(decrypted, sender);
                        // A null transform result drops the line from the rebuilt chat.
                        if (out != null) {
                            invokeAddMethod(addMethod, chatGUI, out);
                        }
                    } catch (Exception e) {
                        LOGGER.error("ChatHistory: failed to re-add message", e);
                    }
                }
            }

            // The count is the full history size, including lines that were skipped or dropped.
            LOGGER.info("ChatHistory: chat rebuilt with {} messages", HISTORY.size());
        } catch (Exception e) {
            LOGGER.error("ChatHistory: rebuild failed", e);
        }
    }

    /**
     * First tries the two named no-argument methods declared on the runtime class. It then empties
     * every Collection or Map field on that class and its superclasses. It returns true if either
     * step cleared something.
     */
    private static boolean clearChatComponent(Object chatGui) {
        if (chatGui == null) return false;
        boolean didClear = false;
        // Try common method names
        try {
            Method clear = null;
            try {
                clear = chatGui.getClass().getDeclaredMethod("clearChatMessages");
            } catch (NoSuchMethodException ignored) {
                try {
                    clear = chatGui.getClass().getDeclaredMethod("func_146237_a");
                } catch (NoSuchMethodException ignored2) {
                    clear = null;
                }
            }
            if (clear != null) {
                clear.setAccessible(true);
                clear.invoke(chatGui);
                didClear = true;
            }
        } catch (Throwable ignored) {}

        // Try to find field lists and clear them (support Collection or Map)
        Class<?> cls = chatGui.getClass();
        // Walks up to Object, so fields inherited from superclasses are cleared as well.
        while (cls != null) {
            try {
                Field[] fields = cls.getDeclaredFields();
                for (Field f : fields) {
                    f.setAccessible(true);
                    Object val = f.get(chatGui);
                    if (val instanceof Collection) {
                        ((Collection) val).clear();
                        didClear = true;
                    } else if (val instanceof Map) {
                        ((Map) val).clear();
                        didClear = true;
                    }
                }
            } catch (Throwable ignored) {}
            cls = cls.getSuperclass();
        }
        return didClear;
    }

    /**
     * Only public methods are searched. The first pass needs exactly one IChatComponent parameter
     * and a lower-cased name containing "print", "add" or "chat". The second accepts any method
     * whose first parameter is an IChatComponent. getMethods has no fixed order, so when several
     * methods match, which one is chosen is not fixed.
     */
    private static Method findAddMessageMethod(Class<?> cls) {
        for (Method m : cls.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length == 1 && IChatComponent.class.isAssignableFrom(params[0])) {
                String name = m.getName().toLowerCase();
                if (name.contains("print") || name.contains("add") || name.contains("chat")) {
                    return m;
                }
            }
        }
        // fallback to any method whose first parameter is an IChatComponent
        for (Method m : cls.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length >= 1 && IChatComponent.class.isAssignableFrom(params[0])) {
                return m;
            }
        }
        return null;
    }

    /**
     * Fills the argument array by type: the first IChatComponent slot gets the component, int
     * slots get 0 and boolean slots get false. Every other slot gets null. For a method taking
     * (IChatComponent, int) the arguments are [component, 0].
     */
    private static void invokeAddMethod(Method method, Object target, IChatComponent component) throws Exception {
        int pc = method.getParameterCount();
        Object[] args = new Object[pc];
        boolean placed = false;
        for (int i = 0; i < pc; i++) {
            Class<?> p = method.getParameterTypes()[i];
            if (!placed && IChatComponent.class.isAssignableFrom(p)) {
                args[i] = component; placed = true;
            } else if (p == int.class || p == Integer.class) {
                args[i] = 0;
            } else if (p == boolean.class || p == Boolean.class) {
                args[i] = false;
            } else {
                args[i] = null;
            }
        }
        method.setAccessible(true);
        method.invoke(target, args);
    }
}
