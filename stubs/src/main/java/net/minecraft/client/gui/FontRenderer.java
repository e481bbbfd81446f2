// Stand-in for Minecraft 1.8.9's font renderer; the real game provides it. It draws nothing: it keeps each
// string of the current frame with its position and colour, and takes every character as 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;
    /** "x,y #RRGGBB text" for each string drawn since the frame began. */
    public final List<String> drawn = new ArrayList<>();

    public int func_78276_b(String text, int x, int y, int colour) {
        drawn.add(x + "," + y + " #" + String.format("%06X", colour & 0xFFFFFF) + " " + text);
        return x + width(text);
    }

    /** With shadow. */
    public int func_175063_a(String text, float x, float y, int colour) {
        return func_78276_b(text, (int) x, (int) y, colour);
    }

    public int width(String text) {
        return text.length() * 6;
    }
}
