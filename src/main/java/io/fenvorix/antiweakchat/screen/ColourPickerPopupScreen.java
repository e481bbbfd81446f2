/*
 * Provides a popup for choosing an ARGB colour. It offers a saturation/value square, a vertical
 * hue bar and a horizontal alpha strip, and hands the chosen colour to a callback. The constructor
 * splits the starting ARGB into hue in whole degrees, saturation, value and alpha. Clicks update
 * those four fields, and every frame redraws all widgets and markers from them. Init computes all
 * positions from the screen size, so both drawing and hit-testing rely on init having run. Confirm
 * converts the fields back to ARGB, calls the callback and returns to the parent screen, while
 * Cancel returns without calling it.
 */
package io.fenvorix.antiweakchat.screen;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class ColourPickerPopupScreen extends GuiScreen {
    private final GuiScreen parent;
    private final Consumer<Integer> callback;

    private int initialColorARGB;

    // Internal color state (hsv-like)
    private int hue = 0; // 0-359
    private float sat = 1.0f; // 0..1
    private float val = 1.0f; // 0..1
    private float alpha = 1.0f; // 0..1

    // UI layout
    private int svX, svY, svSize;
    private int hueX, hueY, hueW, hueH;
    private int alphaX, alphaY, alphaW, alphaH;
    private int previewX, previewY;

    private GuiButton btnConfirm;
    private GuiButton btnCancel;

    public ColourPickerPopupScreen(GuiScreen parent, int initialColorARGB, Consumer<Integer> callback) {
        this.parent = parent;
        this.initialColorARGB = initialColorARGB;
        this.callback = callback;

        // Decode ARGB into hsv
        int a = (initialColorARGB >> 24) & 0xFF;
        int r = (initialColorARGB >> 16) & 0xFF;
        int g = (initialColorARGB >> 8) & 0xFF;
        int b = initialColorARGB & 0xFF;

        // rgbToHsv returns hue as a fraction from 0 to 1, so it is scaled to degrees here. The %
        // 360 folds a rounded 360 back to 0. Example: 0xFF00FF00 gives {0.333, 1, 1}, hence hue
        // 120 and alpha 1.
        float[] hsv = rgbToHsv(r, g, b);
        hue = Math.round(hsv[0] * 360f) % 360;
        sat = hsv[1];
        val = hsv[2];
        alpha = a / 255f;
    }

    /**
     * svSize is min(180, height/3), so a height of 480 gives 160. The square ends 20 px left of
     * centre. The hue bar sits 8 px to its right, the preview 12 px past the bar, the alpha strip
     * 10 px below, and the buttons 20 px under the strip. The button list is cleared first so that
     * re-running init on resize does not duplicate the buttons.
     */
    @Override
    public void func_73866_w_() {
        int centerX = this.field_146294_l / 2;
        int centerY = this.field_146295_m / 2;

        // Place SV square on the left, Hue bar on right side of SV, Alpha beneath both
        svSize = Math.min(180, field_146295_m / 3);
        svX = centerX - svSize - 20;
        svY = centerY - svSize / 2;

        hueW = 16;
        hueH = svSize;
        hueX = svX + svSize + 8;
        hueY = svY;

        alphaW = svSize;
        alphaH = 12;
        alphaX = svX;
        alphaY = svY + svSize + 10;

        previewX = hueX + hueW + 12;
        previewY = svY;

        btnConfirm = new GuiButton(1, field_146294_l / 2 - 80, alphaY + alphaH + 20, 70, 20, "Confirm");
        btnCancel = new GuiButton(2, field_146294_l / 2 + 10, alphaY + alphaH + 20, 70, 20, "Cancel");

        this.field_146292_n.clear();
        this.field_146292_n.add(btnConfirm);
        this.field_146292_n.add(btnCancel);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        // Title
        func_73732_a(this.field_146289_q, "Colour Picker", this.field_146294_l / 2, 8, 0xFFFFFF);

        // Draw SV square: horizontal = saturation, vertical = value (top=brightest)
        for (int x = 0; x < svSize; x++) {
            // s runs from 0 in the left column to 1 in the right one. Math.max(1, ...) avoids a
            // division by zero when svSize is 1 or less. One 1x1 fill is drawn per pixel, which is
            // 25,600 fills at size 160.
            float s = x / (float) Math.max(1, svSize - 1);
            for (int y = 0; y < svSize; y++) {
                float v = 1.0f - (y / (float) Math.max(1, svSize - 1));
                int col = hsvToRgbInt(hue, s, v, 1.0f);
                func_73734_a(svX + x, svY + y, svX + x + 1, svY + y + 1, col);
            }
        }

        // Draw border around SV square
        func_73734_a(svX - 1, svY - 1, svX + svSize + 1, svY, 0xFF000000);
        func_73734_a(svX - 1, svY - 1, svX, svY + svSize + 1, 0xFF000000);
        func_73734_a(svX + svSize, svY - 1, svX + svSize + 1, svY + svSize + 1, 0xFF000000);
        func_73734_a(svX - 1, svY + svSize, svX + svSize + 1, svY + svSize + 1, 0xFF000000);

        // Draw hue bar (vertical)
        for (int y = 0; y < hueH; y++) {
            // The bar goes from 0° at the top to 360° at the bottom. At 360, hf is 6, so the
            // conversion falls to its last branch and yields red again.
            float h01 = y / (float) Math.max(1, hueH - 1);
            int col = hsvToRgbInt(Math.round(h01 * 360f), 1f, 1f, 1f);
            func_73734_a(hueX, hueY + y, hueX + hueW, hueY + y + 1, col);
        }

        // Alpha slider: draw checkerboard strips then overlay color with varying alpha
        int checker = 6;
        // The cells are 6 px squares, and their shade alternates with the parity of column plus
        // row. Math.min clips the last cells to the strip edge.
        for (int xx = 0; xx < alphaW; xx += checker) {
            for (int yy = 0; yy < alphaH; yy += checker) {
                int px = alphaX + xx;
                int py = alphaY + yy;
                int color = ((xx / checker + yy / checker) % 2 == 0) ? 0xFFCCCCCC : 0xFF888888;
                func_73734_a(px, py, Math.min(px + checker, alphaX + alphaW), Math.min(py + checker, alphaY + alphaH), color);
            }
        }

        // Overlay actual alpha gradient
        for (int x = 0; x < alphaW; x++) {
            // Alpha rises from 0 at the left to 1 at the right in the current colour, drawn over
            // the checkerboard so transparency shows.
            float aVal = x / (float) Math.max(1, alphaW - 1);
            int overlay = hsvToRgbInt(hue, sat, val, aVal);
            func_73734_a(alphaX + x, alphaY, alphaX + x + 1, alphaY + alphaH, overlay);
        }

        // Preview color
        int previewCol = hsvToRgbInt(hue, sat, val, alpha);
        func_73734_a(previewX - 1, previewY - 1, previewX + 48 + 1, previewY + 24 + 1, 0xFF000000);
        func_73734_a(previewX, previewY, previewX + 48, previewY + 24, previewCol);

        // Markers
        // SV marker
        int sx = svX + Math.round(sat * (svSize - 1));
        int sy = svY + Math.round((1f - val) * (svSize - 1));
        // Three nested squares of 7, 5 and 3 px (black, white, then the current colour) are
        // centred on the saturation/value point. That point uses the inverse of the click mapping:
        // saturation to x, and 1 - value to y.
        func_73734_a(sx - 3, sy - 3, sx + 4, sy + 4, 0xFF000000);
        func_73734_a(sx - 2, sy - 2, sx + 3, sy + 3, 0xFFFFFFFF);
        func_73734_a(sx - 1, sy - 1, sx + 2, sy + 2, previewCol);

        // Hue marker (horizontal)
        int hy = hueY + Math.round((hue / 360f) * (hueH - 1));
        // The marker row is hue/360 of the bar height, and it extends 4 px past the bar on each
        // side.
        func_73734_a(hueX - 4, hy - 1, hueX + hueW + 4, hy + 2, 0xFF000000);
        func_73734_a(hueX - 3, hy, hueX + hueW + 3, hy + 1, 0xFFFFFFFF);

        // Alpha marker (vertical line)
        int ax = alphaX + Math.round(alpha * (alphaW - 1));
        func_73734_a(ax - 1, alphaY - 4, ax + 2, alphaY + alphaH + 4, 0xFF000000);
        func_73734_a(ax, alphaY - 3, ax + 1, alphaY + alphaH + 3, 0xFFFFFFFF);

        // The superclass draws the buttons last, so they sit above the widgets.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    // Convert HSV (float h in [0,360), s in [0,1], v in [0,1]) to ARGB
    private int hsvToRgbInt(float h, float s, float v, float a) {
        // c is the chroma, x the middle channel, and m is added to every channel. Example: h=120,
        // s=1, v=1 gives hf=2, c=1 and x=0, so (0,1,0), which is opaque 0xFF00FF00. Any hf of 5 or
        // above, or below 0, takes the final branch.
        float c = v * s;
        float hf = h / 60f;
        float x = c * (1f - Math.abs(hf % 2f - 1f));
        float rf = 0f, gf = 0f, bf = 0f;
        if (0f <= hf && hf < 1f) {
            rf = c;
            gf = x;
            bf = 0f;
        } else if (1f <= hf && hf < 2f) {
            rf = x;
            gf = c;
            bf = 0f;
        } else if (2f <= hf && hf < 3f) {
            rf = 0f;
            gf = c;
            bf = x;
        } else if (3f <= hf && hf < 4f) {
            rf = 0f;
            gf = x;
            bf = c;
        } else if (4f <= hf && hf < 5f) {
            rf = x;
            gf = 0f;
            bf = c;
        } else {
            rf = c;
            gf = 0f;
            bf = x;
        }
        float m = v - c;
        int ir = Math.round((rf + m) * 255f);
        int ig = Math.round((gf + m) * 255f);
        int ib = Math.round((bf + m) * 255f);
        int ia = Math.round(a * 255f);
        // Opaque alpha sets the sign bit, so opaque colours come out as negative ints, for example
        // 0xFFFF0000 is -65536.
        return (ia << 24) | (ir << 16) | (ig << 8) | ib;
    }

    private int hsvToRgbInt(int h, float s, float v, float a) {
        return hsvToRgbInt((float) h, s, v, a);
    }

    /**
     * Example: r=255, g=0, b=128 takes the red branch with (0-0.502)/1 % 6 = -0.502. Dividing by 6
     * gives -0.084, and adding 1 gives 0.916, which the constructor turns into 330°. The % keeps
     * the sign of a negative value, which is why the wrap below is needed.
     */
    private float[] rgbToHsv(int r, int g, int b) {
        float rf = r / 255f;
        float gf = g / 255f;
        float bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float d = max - min;
        float h = 0f;
        if (d == 0) h = 0f;
        else if (max == rf) h = ((gf - bf) / d) % 6f;
        else if (max == gf) h = ((bf - rf) / d) + 2f;
        else h = ((rf - gf) / d) + 4f;
        h /= 6f;
        if (h < 0) h += 1f;
        // Saturation is forced to 0 for black, which avoids dividing by a zero max.
        float s = max == 0 ? 0 : d / max;
        float v = max;
        return new float[]{h, s, v};
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only single left clicks are handled, with no dragging. Regions are tested in order and
        // their bounds are inclusive, so the far edges map slightly past 1. Saturation, value and
        // alpha are clamped, but hue is only wrapped. Example: with a bar height of 160, clicking
        // the bottom edge gives 160/159 × 360 = 362, which wraps to hue 2.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (mouseButton == 0) {
            // Check SV square
            if (mouseX >= svX && mouseX <= svX + svSize && mouseY >= svY && mouseY <= svY + svSize) {
                float s = (mouseX - svX) / (float) Math.max(1, svSize - 1);
                float v = 1f - ((mouseY - svY) / (float) Math.max(1, svSize - 1));
                sat = clamp01(s);
                val = clamp01(v);
            } else if (mouseX >= hueX && mouseX <= hueX + hueW && mouseY >= hueY && mouseY <= hueY + hueH) {
                float h01 = (mouseY - hueY) / (float) Math.max(1, hueH - 1);
                hue = Math.round(h01 * 360f) % 360;
            } else if (mouseX >= alphaX && mouseX <= alphaX + alphaW && mouseY >= alphaY && mouseY <= alphaY + alphaH) {
                float a = (mouseX - alphaX) / (float) Math.max(1, alphaW - 1);
                alpha = clamp01(a);
            }
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Button id 1 is Confirm and id 2 is Cancel, matching the ids assigned in init.
        if (button.field_146127_k == 1) {
            // Confirm -> compute ARGB int and return
            int col = hsvToRgbInt(hue, sat, val, alpha);
            if (callback != null) callback.accept(col);
            Minecraft.func_71410_x().func_147108_a(parent);
        } else if (button.field_146127_k == 2) {
            Minecraft.func_71410_x().func_147108_a(parent);
        }
    }

    private static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }

    /**
     * Returning false means opening the picker does not pause a single-player game.
     */
    @Override
    public boolean func_73868_f() {
        return false;
    }
}
