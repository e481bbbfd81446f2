// Stand-in for Minecraft 1.8.9's local player; the real game provides it. Sending prints the line, and the
// server stand-in echoes a line that is no command back as chat.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;

public class EntityPlayerSP {
    private final Minecraft mc;
    private final String name;

    public EntityPlayerSP(Minecraft mc, String name) {
        this.mc = mc;
        this.name = name;
    }

    public String func_70005_c_() {
        return name;
    }

    /** Sends a chat line to the server. */
    public void func_71165_d(String message) {
        System.out.println("sent: " + message);
        if (message.startsWith("/")) return;
        ChatComponentText echo = new ChatComponentText("<" + name + "> " + message);
        mc.func_152344_a(() -> mc.receiveChat(echo));
    }
}
