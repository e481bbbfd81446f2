/*
 * Opens the config screen on the client main thread, checked at the end of each client tick. A
 * rising edge of the configured key toggles between ConfigScreen and no screen. A flag set by
 * requestOpen, such as ChatEventHandler's config command, opens ConfigScreen. Both paths hand the
 * screen change to func_152344_a instead of doing it inside the tick handler.
 */
package io.fenvorix.antiweakchat.event;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.screen.ConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;

/**
 * Tick-driven opener for the AntiWeakChat config GUI on the client main thread,
 * triggered by a pending request or the configured keybind.
 */
@SideOnly(Side.CLIENT)
public class ConfigGuiOpener {
    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");
    /**
     * Volatile so that a request made on another thread is seen by the tick handler.
     */
    private static volatile boolean openRequested = false;
    /**
     * Key state from the previous tick; it is read and written only inside the tick handler.
     */
    private static boolean lastKeyDown = false;

    public static void requestOpen() { openRequested = true; }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        final Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;

        // Handle configured keybind for toggling config screen
        try {
            Config cfg = ConfigManager.getConfig();
            // With no config the method returns before the request flag is checked, so a pending
            // request waits until a config is available.
            if (cfg == null) return;
            int keyCode = cfg.openKey;
            boolean isDown = Keyboard.isKeyDown(keyCode);
            // Acting only on the press edge means a held key toggles once, not on every tick.
            if (isDown && !lastKeyDown) {
                // Rising edge: schedule on client thread
                mc.func_152344_a(new Runnable() { @Override public void run() {
                    // A null field_71462_r opens ConfigScreen; otherwise null is passed, which
                    // makes the key a toggle.
                    if (mc.field_71462_r == null) {
                        LOGGER.info("AntiWeakChat: Keybind pressed - opening config screen");
                        mc.func_147108_a(new ConfigScreen());
                    } else {
                        LOGGER.info("AntiWeakChat: Keybind pressed - closing current screen");
                        mc.func_147108_a(null);
                    }
                }});
            }
            // Updated on every tick, including ticks without a press, so the next press is
            // detected again.
            lastKeyDown = isDown;
        } catch (Throwable t) {
            LOGGER.debug("AntiWeakChat: keybind check failed", t);
        }

        if (!openRequested) return;
        // Cleared before scheduling, so several requests made in one tick open the screen only
        // once.
        openRequested = false;

        LOGGER.info("AntiWeakChat: Opening config screen (requested)");
        mc.func_152344_a(new Runnable() {
            @Override public void run() {
                try {
                    mc.func_147108_a(new ConfigScreen());
                } catch (Throwable t) {
                    LOGGER.error("AntiWeakChat: Failed to open config screen", t);
                }
            }
        });
    }
}
