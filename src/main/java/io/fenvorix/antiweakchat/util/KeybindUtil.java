/*
 * Turns an LWJGL key code into a lowercase name, preferring Keyboard.getKeyName and falling back
 * to fixed names or "key_" plus the code.
 */
package io.fenvorix.antiweakchat.util;

import org.lwjgl.input.Keyboard;

public class KeybindUtil {
    public static String getKeyName(int key) {
        // Try to use Keyboard's canonical name first
        try {
            // A throw, or a null or empty name, falls through to the switch below.
            String name = Keyboard.getKeyName(key);
            if (name != null && !name.isEmpty()) {
                return name.toLowerCase();
            }
        } catch (Throwable ignored) {}

        // Fallback names for common keys
        switch (key) {
            case Keyboard.KEY_SPACE: return "space";
            case Keyboard.KEY_TAB: return "tab";
            case Keyboard.KEY_RETURN: return "enter";
            case Keyboard.KEY_BACK: return "backspace";
            case Keyboard.KEY_LSHIFT: return "left-shift";
            case Keyboard.KEY_RSHIFT: return "right-shift";
            case Keyboard.KEY_LCONTROL: return "left-ctrl";
            case Keyboard.KEY_RCONTROL: return "right-ctrl";
            case Keyboard.KEY_LMENU: return "left-alt";
            case Keyboard.KEY_RMENU: return "right-alt";
            // Codes without a fixed name become "key_" plus the number, so 300 gives "key_300".
            default: return "key_" + key;
        }
    }
}
