/*
 * Helpers for colours packed as 0xAARRGGBB ints: building them from channels with full alpha,
 * reading channels back, converting to and from hex text, scoring brightness, and mapping a colour
 * to the nearest of sixteen EnumChatFormatting colours. The channel readers, brightness and the
 * mapping ignore alpha.
 */
package io.fenvorix.antiweakchat.util;

import net.minecraft.util.EnumChatFormatting;

public class ColourUtil {
    /**
     * Expects each channel in 0–255 with nothing masked: g=256 shifts to 0x10000 and lands in the
     * red byte.
     */
    public static int rgbToInt(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int getRed(int colour) {
        return (colour >> 16) & 0xFF;
    }

    public static int getGreen(int colour) {
        return (colour >> 8) & 0xFF;
    }

    public static int getBlue(int colour) {
        return colour & 0xFF;
    }

    public static String toHexString(int colour) {
        // Drops alpha and pads to six uppercase digits: 0xFF00AAFF gives "00AAFF".
        return String.format("%06X", colour & 0xFFFFFF);
    }

    public static int hexStringToInt(String hex) {
        try {
            // Only "#" is removed and alpha is forced on, so "80FFFFFF" also yields 0xFFFFFFFF;
            // the -1 returned on failure is that same value. A null hex throws from replace rather
            // than returning -1.
            return 0xFF000000 | Integer.parseUnsignedInt(hex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int fromHex(String hex) {
        try {
            // Every "#" and lowercase "0x" is stripped; six digits get full alpha, eight keep
            // their own alpha, and any other length returns -1, the same value "FFFFFFFF" gives.
            String cleanHex = hex.replace("#", "").replace("0x", "");

            if (cleanHex.length() == 6) {
                return 0xFF000000 | Integer.parseInt(cleanHex, 16);
            } else if (cleanHex.length() == 8) {
                return Integer.parseUnsignedInt(cleanHex, 16);
            }

            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static float getBrightness(int colour) {
        int r = getRed(colour);
        int g = getGreen(colour);
        int b = getBlue(colour);
        // The weights sum to 1, so the result runs 0–1; pure green gives 0.587.
        return (r * 0.299f + g * 0.587f + b * 0.114f) / 255f;
    }

    public static int getContrastingColour(int colour) {
        // Yellow 0xFFFF00 scores about 0.886 and gets black; exactly 0.5 gets white.
        return getBrightness(colour) > 0.5f ? 0xFF000000 : 0xFFFFFFFF;
    }

    public static EnumChatFormatting rgbToEnumChatFormatting(int argb) {
        int r = getRed(argb);
        int g = getGreen(argb);
        int b = getBlue(argb);

        // Index i of vals pairs with index i of fmt, so both arrays must keep the same order and
        // length.
        int[] vals = {
                0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
                0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
                0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
                0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
        };

        EnumChatFormatting[] fmt = {
                EnumChatFormatting.BLACK, EnumChatFormatting.DARK_BLUE, EnumChatFormatting.DARK_GREEN, EnumChatFormatting.DARK_AQUA,
                EnumChatFormatting.DARK_RED, EnumChatFormatting.DARK_PURPLE, EnumChatFormatting.GOLD, EnumChatFormatting.GRAY,
                EnumChatFormatting.DARK_GRAY, EnumChatFormatting.BLUE, EnumChatFormatting.GREEN, EnumChatFormatting.AQUA,
                EnumChatFormatting.RED, EnumChatFormatting.LIGHT_PURPLE, EnumChatFormatting.YELLOW, EnumChatFormatting.WHITE
        };

        double best = Double.MAX_VALUE;
        // Any distance beats Double.MAX_VALUE, so index 0 replaces this start; with strict < an
        // exact tie keeps the earlier entry.
        int bestIdx = vals.length - 1;

        for (int i = 0; i < vals.length; i++) {
            int vr = (vals[i] >> 16) & 0xFF;
            int vg = (vals[i] >> 8) & 0xFF;
            int vb = vals[i] & 0xFF;
            double dist = Math.pow(vr - r, 2) + Math.pow(vg - g, 2) + Math.pow(vb - b, 2);

            if (dist < best) {
                best = dist;
                bestIdx = i;
            }
        }

        return fmt[bestIdx];
    }
}
