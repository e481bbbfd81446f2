// Stand-in for LWJGL 2's keyboard input; the real game ships LWJGL, which needs a display and native
// libraries. The keys are the ones the start presses; the codes are LWJGL 2's.
package org.lwjgl.input;

import java.lang.reflect.Field;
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

    /** The constant's name without "KEY_", or null for a code without one. */
    public static String getKeyName(int key) {
        for (Field f : Keyboard.class.getFields()) {
            try {
                if (f.getName().startsWith("KEY_") && f.getInt(null) == key) return f.getName().substring(4);
            } catch (IllegalAccessException ignored) {
            }
        }
        return null;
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
