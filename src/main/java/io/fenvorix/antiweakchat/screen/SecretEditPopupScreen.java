/*
 * Edits the secret stored in the config for one friend and writes the change back before returning
 * to the parent screen. func_73866_w_ builds a 260-wide text field prefilled from
 * Config.friendSecrets for friendName, with OK and Cancel beneath it. On OK the trimmed text
 * either removes the friend's entry when empty or is stored through addFriendSecret; the config is
 * then passed to ConfigManager.setConfig and ChatHistory.requestRefresh is called. Enter reuses
 * the OK handler, while Escape and Cancel leave without touching the config.
 */
package io.fenvorix.antiweakchat.screen;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.event.ChatHistory;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.lwjgl.input.Keyboard;

public class SecretEditPopupScreen extends GuiScreen {
    private final GuiScreen parent;
    private final String friendName;
    /**
     * Optional; it receives the saved text after the config update, including an empty string when
     * the entry was removed, unlike the name pop-up.
     */
    private final Consumer<String> onConfirm;
    private GuiTextField secretInput;
    private GuiButton confirmButton;
    private GuiButton cancelButton;

    public SecretEditPopupScreen(GuiScreen parent, String friendName, Consumer<String> onConfirm) {
        this.parent = parent;
        this.friendName = friendName;
        this.onConfirm = onConfirm;
    }

    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        int widthBox = 260;
        // On a 460-wide screen x is 100 and the buttons sit at x+50 and x+140, centred under the
        // 260-wide field.
        int x = (this.field_146294_l - widthBox) / 2;
        int y = this.field_146295_m / 2 - 10;
        GuiTextField typed = this.secretInput;
        this.secretInput = new GuiTextField(1, this.field_146289_q, x, y, widthBox, 20);
        this.secretInput.func_146203_f(Integer.MAX_VALUE);
        Config cfg = ConfigManager.getConfig();
        String existing = "";
        // A null config, a null map, a missing key or a null value all leave the field starting
        // empty.
        if (cfg != null && cfg.friendSecrets != null && cfg.friendSecrets.containsKey(this.friendName)) {
            existing = cfg.friendSecrets.get(this.friendName);
            if (existing == null) existing = "";
        }
        // A resize runs this again; the secret typed so far stays.
        this.secretInput.func_146180_a(typed != null ? typed.func_146179_b() : existing);
        this.secretInput.func_146195_b(true);
        this.field_146292_n.add(new GuiButton(1, x + widthBox / 2 - 80, y + 30, 70, 20, "OK"));
        this.field_146292_n.add(new GuiButton(2, x + widthBox / 2 + 10, y + 30, 70, 20, "Cancel"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        this.func_73732_a(this.field_146289_q, "Edit Friend Secret", this.field_146294_l / 2, this.field_146295_m / 2 - 30, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        this.secretInput.func_146194_f();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (button.field_146127_k == 1) {
            // A null text from the field counts as empty, which deletes the secret below.
            String newSecret = this.secretInput.func_146179_b() != null ? this.secretInput.func_146179_b().trim() : "";
            Config cfg = ConfigManager.getConfig();
            // Without a config nothing is saved and no refresh is requested, yet onConfirm still
            // runs and the pop-up closes; with one, the refresh comes only after setConfig.
            if (cfg != null) {
                if (newSecret.isEmpty()) {
                    cfg.removeFriendSecret(this.friendName);
                } else {
                    cfg.addFriendSecret(this.friendName, newSecret);
                }
                ConfigManager.setConfig(cfg);
                ChatHistory.requestRefresh();
            }
            if (this.onConfirm != null) this.onConfirm.accept(newSecret);
            Minecraft.func_71410_x().func_147108_a(this.parent);
        } else {
            Minecraft.func_71410_x().func_147108_a(this.parent);
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            Minecraft.func_71410_x().func_147108_a(this.parent);
            return;
        }
        if (keyCode == Keyboard.KEY_RETURN) {
            // Entry 0 is the OK button because func_73866_w_ clears the list and adds OK first;
            // reordering the buttons would make Enter act as Cancel.
            this.func_146284_a(this.field_146292_n.get(0));
            return;
        }
        this.secretInput.func_146201_a(typedChar, keyCode);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
