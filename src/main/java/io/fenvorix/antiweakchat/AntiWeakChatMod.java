/*
 * Forge mod entry point: pre-initialisation loads the JSON configuration and logs a boxed banner,
 * and initialisation registers five chat-related listeners on the Forge event bus, but only on the
 * client side. Config loading happens in preInit, before any listener is registered in init.
 */
package io.fenvorix.antiweakchat;

import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.event.ChatEventHandler;
import io.fenvorix.antiweakchat.event.ChatHistory;
import io.fenvorix.antiweakchat.event.ChatRenderHandler;
import io.fenvorix.antiweakchat.event.ConfigGuiOpener;
import io.fenvorix.antiweakchat.event.MessageTransformer;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(
        modid = AntiWeakChatMod.MODID,
        name = "AntiWeakChat",
        version = "1.0.0",
        acceptableRemoteVersions = "*",
        acceptedMinecraftVersions = "[1.8.9]"
)
public class AntiWeakChatMod {
    public static final String MODID = "antiweakchat";
    /**
     * Logger named after the mod id, shared by the lifecycle messages and the banner.
     */
    private static final Logger LOGGER = LogManager.getLogger(MODID);

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        LOGGER.info("AntiWeakChat preInit");
        // Any Throwable from loading is caught and logged, so a config problem does not stop mod
        // loading and startup goes on to the banner.
        try { ConfigManager.loadConfig(); } catch (Throwable t) { LOGGER.error("Failed to load config in preInit", t); }
        printLaunchBanner();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        LOGGER.info("AntiWeakChat init");
        // register chat handler and other EVENT_BUS listeners
        if (FMLCommonHandler.instance().getSide() == Side.CLIENT) {
            MinecraftForge.EVENT_BUS.register(new ChatEventHandler());
            MinecraftForge.EVENT_BUS.register(new MessageTransformer());
            MinecraftForge.EVENT_BUS.register(new ChatHistory());
            MinecraftForge.EVENT_BUS.register(new ConfigGuiOpener());
            MinecraftForge.EVENT_BUS.register(new ChatRenderHandler());
        }
    }

    // logs the title and author lines left-aligned inside a box
    private void printLaunchBanner() {
        String title = "AntiWeakChat";
        String author = "Author: sample-dev";
        int titleLen = title.length();
        int authorLen = author.length();
        // Box width comes from the longer of the two lines; e.g. a 12-character title and an
        // 18-character author line give innerWidth 18, so the border is "+", 20 dashes and "+" (22
        // characters), the same width as "| " plus 18 padded characters plus " |".
        int innerWidth = Math.max(titleLen, authorLen);
        String border = "+" + repeat('-', innerWidth + 2) + "+"; // spaces inside box: 1 space padding each side
        String line1 = "| " + padRight(title, innerWidth) + " |";
        String line2 = "| " + padRight(author, innerWidth) + " |";
        LOGGER.info(border);
        LOGGER.info(line1);
        LOGGER.info(line2);
        LOGGER.info(border);
    }

    // helper to repeat a character
    private static String repeat(char c, int times) {
        // Builds a string of times copies of c; zero or a negative count gives an empty string.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < times; i++) s.append(c);
        return s.toString();
    }

    private static String padRight(String s, int n) {
        if (s == null) s = "";
        // A string at or over width n is returned unchanged and never truncated, so a line longer
        // than n would stick out of the box.
        if (s.length() >= n) return s;
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) b.append(' ');
        return b.toString();
    }
}
