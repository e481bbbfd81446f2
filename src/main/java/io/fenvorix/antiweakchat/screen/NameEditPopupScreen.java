/*
 * Shows a pop-up for editing one name and passes the trimmed result to a callback supplied by the
 * caller. The constructor stores the screen to return to, the starting text and the callback.
 * func_73866_w_ lays out a text field with OK and Cancel buttons beneath it, func_73863_a draws a
 * title above them, and the click and key handlers decide whether the callback runs. The callback
 * fires only for a non-blank name, and each click, Enter or Escape ends by handing parent to
 * func_147108_a.
 */
package io.fenvorix.antiweakchat.screen;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.lwjgl.input.Keyboard;

public class NameEditPopupScreen extends GuiScreen {
    private final GuiScreen parent;
    private final String initialName;
    /**
     * May be null; then OK and Enter just leave without reporting a name.
     */
    private final Consumer<String> onConfirm;
    private GuiTextField nameInput;
    private GuiButton confirmButton;
    private GuiButton cancelButton;

    public NameEditPopupScreen(GuiScreen parent, String initialName, Consumer<String> onConfirm) {
        this.parent = parent;
        this.initialName = initialName;
        this.onConfirm = onConfirm;
    }

    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        // Centres a 200-wide box: on a 400-wide screen x is 100, and the 70-wide buttons sit at
        // x+20 and x+110, leaving a 20-pixel gap around the middle.
        int widthBox = 200;
        int x = (this.field_146294_l - widthBox) / 2;
        int y = this.field_146295_m / 2 - 10;
        // A resize runs this again; the name typed so far stays.
        String name = this.nameInput != null ? this.nameInput.func_146179_b() : this.initialName;
        this.nameInput = new GuiTextField(1, this.field_146289_q, x, y, widthBox, 20);
        this.nameInput.func_146180_a(name);
        this.nameInput.func_146195_b(true);
        this.field_146292_n.add(new GuiButton(1, x + widthBox / 2 - 80, y + 30, 70, 20, "OK"));
        this.field_146292_n.add(new GuiButton(2, x + widthBox / 2 + 10, y + 30, 70, 20, "Cancel"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        this.func_73732_a(this.field_146289_q, "Edit Friend Name", this.field_146294_l / 2, this.field_146295_m / 2 - 30, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        this.nameInput.func_146194_f();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Id 1 is OK; any other id, here only Cancel's 2, leaves without calling onConfirm.
        if (button.field_146127_k == 1) {
            if (this.onConfirm != null) {
                String newName = this.nameInput.func_146179_b().trim();
                // A name of only spaces trims to empty and is dropped, so the caller keeps its old
                // name while the pop-up still closes.
                if (!newName.isEmpty()) this.onConfirm.accept(newName);
            }
            Minecraft.func_71410_x().func_147108_a(this.parent);
        } else {
            Minecraft.func_71410_x().func_147108_a(this.parent);
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape returns to parent without calling onConfirm.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            Minecraft.func_71410_x().func_147108_a(this.parent);
            return;
        }
        // Enter repeats the OK path here rather than calling the button handler, so changes to one
        // must be mirrored.
        if (keyCode == Keyboard.KEY_RETURN) {
            if (this.onConfirm != null) {
                String newName = this.nameInput.func_146179_b().trim();
                if (!newName.isEmpty()) this.onConfirm.accept(newName);
            }
            Minecraft.func_71410_x().func_147108_a(this.parent);
            return;
        }
        // Keys other than Escape and Enter go to the text field.
        this.nameInput.func_146201_a(typedChar, keyCode);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
