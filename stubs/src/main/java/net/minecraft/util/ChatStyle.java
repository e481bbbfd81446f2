// Stand-in for Minecraft 1.8.9's chat style; the real game provides it. Only the colour.
package net.minecraft.util;

public class ChatStyle {
    private EnumChatFormatting colour;

    public ChatStyle func_150238_a(EnumChatFormatting colour) {
        this.colour = colour;
        return this;
    }

    public String formattingCode() {
        return colour == null ? "" : colour.toString();
    }
}
