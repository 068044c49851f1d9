// Stand-in for com.nokia.mid.ui.DeviceControl (Nokia UI API), which MicroEmulator lacks; it prints what it is asked.
package com.nokia.mid.ui;

/**
 * Nokia device control: only the backlight call the terminal uses.
 */
public class DeviceControl {

    /** Last level asked for light num 0, or -1 before the first call. */
    public static int lastLevel = -1;

    public static void setLights(int num, int level) {
        lastLevel = level;
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
