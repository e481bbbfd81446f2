// Stand-in for Minecraft 1.8.9's Gui drawing helpers; the real game provides it. Rectangles draw nothing
// here; text goes to the font renderer, which keeps it.
package net.minecraft.client.gui;

public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int colour) {
    }

    /** Text centred on x. */
    public void func_73732_a(FontRenderer font, String text, int x, int y, int colour) {
        font.func_175063_a(text, x - font.width(text) / 2, y, colour);
    }

    public void func_73731_b(FontRenderer font, String text, int x, int y, int colour) {
        font.func_175063_a(text, x, y, colour);
    }
}
