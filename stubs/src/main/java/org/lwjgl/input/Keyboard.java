// Stand-in for LWJGL 2's keyboard input; the real game ships LWJGL, which needs a display and native
// libraries. The constants are the keys the start presses; the codes and key names are LWJGL 2's.
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

public class Keyboard {
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_BACK = 14;
    public static final int KEY_TAB = 15;
    public static final int KEY_RETURN = 28;
    public static final int KEY_LCONTROL = 29;
    public static final int KEY_LSHIFT = 42;
    public static final int KEY_RSHIFT = 54;
    public static final int KEY_LMENU = 56;
    public static final int KEY_SPACE = 57;
    public static final int KEY_NUMPADENTER = 156;
    public static final int KEY_RCONTROL = 157;
    public static final int KEY_RMENU = 184;

    private static final Set<Integer> DOWN = new HashSet<>();
    private static int eventKey;
    private static char eventCharacter;
    private static boolean eventKeyState;

    /** LWJGL 2's key names: each takes the code after the one before it, or the code written before its colon. */
    private static final String NAMES = "NONE ESCAPE 1 2 3 4 5 6 7 8 9 0 MINUS EQUALS BACK TAB Q W E R T Y U I O P LBRACKET RBRACKET"
            + " RETURN LCONTROL A S D F G H J K L SEMICOLON APOSTROPHE GRAVE LSHIFT BACKSLASH Z X C V B N M COMMA PERIOD"
            + " SLASH RSHIFT MULTIPLY LMENU SPACE CAPITAL F1 F2 F3 F4 F5 F6 F7 F8 F9 F10 NUMLOCK SCROLL NUMPAD7 NUMPAD8"
            + " NUMPAD9 SUBTRACT NUMPAD4 NUMPAD5 NUMPAD6 ADD NUMPAD1 NUMPAD2 NUMPAD3 NUMPAD0 DECIMAL 87:F11 F12"
            + " 100:F13 F14 F15 F16 F17 F18 112:KANA F19 121:CONVERT 123:NOCONVERT 125:YEN 141:NUMPADEQUALS"
            + " 144:CIRCUMFLEX AT COLON UNDERLINE KANJI STOP AX UNLABELED 156:NUMPADENTER RCONTROL 167:SECTION"
            + " 179:NUMPADCOMMA 181:DIVIDE 183:SYSRQ RMENU 196:FUNCTION PAUSE 199:HOME UP PRIOR 203:LEFT 205:RIGHT"
            + " 207:END DOWN NEXT INSERT DELETE 218:CLEAR LMETA RMETA APPS POWER SLEEP";
    private static final String[] KEY_NAMES = new String[256];

    static {
        int code = 0;
        for (String name : NAMES.split(" ")) {
            int colon = name.indexOf(':');
            if (colon > 0) {
                code = Integer.parseInt(name.substring(0, colon));
                name = name.substring(colon + 1);
            }
            KEY_NAMES[code++] = name;
        }
    }

    /** The key's name (its constant's name without "KEY_"), or null for a code LWJGL 2 does not define. */
    public static String getKeyName(int key) {
        return key >= 0 && key < KEY_NAMES.length ? KEY_NAMES[key] : null;
    }

    public static boolean isKeyDown(int key) {
        return DOWN.contains(key);
    }

    public static int getEventKey() {
        return eventKey;
    }

    public static char getEventCharacter() {
        return eventCharacter;
    }

    public static boolean getEventKeyState() {
        return eventKeyState;
    }

    /** The player presses or releases a key: it becomes the current event. */
    public static void setEvent(int key, char character, boolean pressed) {
        eventKey = key;
        eventCharacter = character;
        eventKeyState = pressed;
        if (pressed) DOWN.add(key); else DOWN.remove(key);
    }
}
