// Stand-in for Minecraft 1.8.9's button; the real game provides it.
package net.minecraft.client.gui;

/**
 * Lacks the real button's enabled and visible flags.
 */
public class GuiButton extends Gui {
    public int field_146127_k;
    public String field_146126_j;
    public int field_146128_h;
    public int field_146129_i;
    public int width;
    public int height;

    public GuiButton(int id, int x, int y, int width, int height, String label) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.width = width;
        this.height = height;
        this.field_146126_j = label;
    }
}
