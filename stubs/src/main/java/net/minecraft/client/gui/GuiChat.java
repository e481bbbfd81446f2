// Stand-in for Minecraft 1.8.9's chat screen; the real game provides it. Enter sends the trimmed line
// through the player and closes the chat.
package net.minecraft.client.gui;

import java.io.IOException;

import org.lwjgl.input.Keyboard;

public class GuiChat extends GuiScreen {
    protected GuiTextField field_146415_a;

    @Override
    public void func_73866_w_() {
        field_146415_a = new GuiTextField(0, field_146289_q, 4, field_146295_m - 12, field_146294_l - 4, 12);
        field_146415_a.func_146203_f(100);
        field_146415_a.func_146195_b(true);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            String line = field_146415_a.func_146179_b().trim();
            if (!line.isEmpty()) field_146297_k.field_71439_g.func_71165_d(line);
            field_146297_k.func_147108_a(null);
        } else if (!field_146415_a.func_146201_a(typedChar, keyCode)) {
            super.func_73869_a(typedChar, keyCode);
        }
    }
}
