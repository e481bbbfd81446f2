/*
 * Captures a single keyboard key in two stages: first an instruction only, then the detected key's
 * name with Use and Discard buttons. selectedKey starts null and is set by the key handler, which
 * re-runs init to build the buttons. Use passes the key code to the callback and returns to the
 * parent screen, while Discard or Escape return without calling it.
 */
package io.fenvorix.antiweakchat.screen;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

import org.lwjgl.input.Keyboard;

public class KeyBindPopupScreen extends GuiScreen {
    private final GuiScreen parent;
    private final int initialKey;
    private final Consumer<Integer> onConfirm;

    private Integer selectedKey = null;
    private GuiButton useButton;
    private GuiButton discardButton;

    public KeyBindPopupScreen(GuiScreen parent, int initialKey, Consumer<Integer> onConfirm) {
        this.parent = parent;
        this.initialKey = initialKey;
        this.onConfirm = onConfirm;
        this.selectedKey = null; // must press a key first
    }

    @Override
    public void func_73866_w_() {
        // Clearing first makes the re-init after a key press replace the buttons rather than
        // duplicate them. With no key chosen, the list stays empty.
        this.field_146292_n.clear();

        if (selectedKey == null) {
            // Only show instruction text; no buttons until a key is pressed
            return;
        }

        int centerX = this.field_146294_l / 2;
        int btnY = this.field_146295_m / 2 + 20;

        this.useButton = new GuiButton(1, centerX - 80, btnY, 70, 20, "Use");
        this.discardButton = new GuiButton(2, centerX + 10, btnY, 70, 20, "Discard");

        this.field_146292_n.add(useButton);
        this.field_146292_n.add(discardButton);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        this.func_73732_a(this.field_146289_q, this.title().func_150254_d(), this.field_146294_l / 2, this.field_146295_m / 2 - 30, 0xFFFFFF);

        if (selectedKey == null) {
            String instr = "Press any key to bind (Esc to cancel)";
            this.func_73732_a(this.field_146289_q, instr, this.field_146294_l / 2, this.field_146295_m / 2 - 10, 0xAAAAAA);
        } else {
            // LWJGL's Keyboard maps the key code to its display name.
            String keyName = Keyboard.getKeyName(selectedKey);
            this.func_73732_a(this.field_146289_q, "Detected: " + keyName, this.field_146294_l / 2, this.field_146295_m / 2 - 10, 0xFFFFFF);
            this.func_73732_a(this.field_146289_q, "Use to save, Discard to cancel", this.field_146294_l / 2, this.field_146295_m / 2 + 4, 0xAAAAAA);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private IChatComponent title() {
        return new ChatComponentText("Press a key");
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape always leaves the popup, so it can never be bound. Any other key overwrites an
        // earlier selection and rebuilds the buttons.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            Minecraft.func_71410_x().func_147108_a(parent);
            return;
        }

        // Accept any key (including modifiers). Re-init to create Use/Discard buttons now that a key is selected.
        selectedKey = keyCode;
        func_73866_w_();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (button.field_146127_k == 1) { // Use
            // Only allow Use if a key has been selected
            if (selectedKey != null) {
                if (onConfirm != null) onConfirm.accept(selectedKey);
                Minecraft.func_71410_x().func_147108_a(parent);
            }
        } else if (button.field_146127_k == 2) { // Discard
            Minecraft.func_71410_x().func_147108_a(parent);
        }
    }

    /**
     * Returning false means this popup does not pause a single-player game.
     */
    @Override
    public boolean func_73868_f() { return false; }
}
