// Stand-in for Minecraft 1.8.9's screen base class; the real game provides it. Only what the mod and the
// start use.
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public FontRenderer field_146289_q;
    public int field_146294_l;
    public int field_146295_m;
    public List<GuiButton> field_146292_n = new ArrayList<>();

    public void func_73866_w_() {
    }

    /** Draws the buttons' labels. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton b : field_146292_n) {
            func_73732_a(field_146289_q, b.field_146126_j, b.field_146128_h + b.width / 2, b.field_146129_i + (b.height - 8) / 2, 0xE0E0E0);
        }
    }

    /** The dark background. */
    public void func_146276_q_() {
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) return;
        // a copy, since the action may rebuild the list or change the screen
        for (GuiButton b : new ArrayList<>(field_146292_n)) {
            if (mouseX >= b.field_146128_h && mouseY >= b.field_146129_i && mouseX < b.field_146128_h + b.width && mouseY < b.field_146129_i + b.height) {
                func_146284_a(b);
                return;
            }
        }
    }

    protected void func_146284_a(GuiButton button) throws IOException {
    }

    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** The current mouse event: a press goes to func_73864_a. */
    public void func_146274_d() throws IOException {
        if (Mouse.getEventButton() >= 0) func_73864_a(Mouse.getEventX(), Mouse.getEventY(), Mouse.getEventButton());
    }

    /** The current keyboard event: a press is typed. */
    public void handleKeyboardInput() throws IOException {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    /** Called when another screen replaces this one. */
    public void func_146281_b() {
    }

    public boolean func_73868_f() {
        return true;
    }
}
