// Stand-in for LWJGL 2's mouse input; the real game ships LWJGL, which needs a display and native
// libraries. Positions are in screen coordinates.
package org.lwjgl.input;

public class Mouse {
    private static int eventX;
    private static int eventY;
    private static int eventButton = -1;
    private static int eventDWheel;

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    /** The button pressed in this event, or -1. */
    public static int getEventButton() {
        return eventButton;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }

    /** The player moves the mouse to x, y, pressing a button (or -1) and turning the wheel by dWheel. */
    public static void setEvent(int x, int y, int button, int dWheel) {
        eventX = x;
        eventY = y;
        eventButton = button;
        eventDWheel = dWheel;
    }
}
