// Stand-in for Minecraft 1.8.9's chat box; the real game provides it. Each added line prints as "chat: ".
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.IChatComponent;

public class GuiNewChat {
    private final List<IChatComponent> lines = new ArrayList<>();

    public void printChatMessage(IChatComponent line) {
        lines.add(line);
        System.out.println("chat: " + line.func_150254_d());
    }
}
