package unnamed;

import FenmeTor.FenmeTorMidlet;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

public final class BacklightTask
extends TimerTask {

    // 2: Nokia DeviceControl lights, 7: MIDP 2.0 backlight flashing
    private byte mode;
    private static BacklightTask instance = null;
    private static byte level;

    /**
     * Does nothing unless setting 132 is on. Every failure is swallowed, so a missing device API
     * never stops the timer.
     */
    private final void applyLights() {
        try {
            if(!FenmeTor.Settings.getInstance().getBoolean(132))
                return;
            switch(mode) {
            case 2:
                try {
                    DeviceControl.setLights(0, level);
                }
                catch(Throwable ignored) { }
                return;

            // Any positive level keeps the backlight flashing for the largest int duration, and
            // zero turns it off.
            case 7:
                try {
                    if(level > 0)
                        FenmeTorMidlet.display.flashBacklight(Integer.MAX_VALUE);
                    else
                        FenmeTorMidlet.display.flashBacklight(0);
                }
                catch(Throwable ignored) { }
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                break;
            }
        }
        catch(Throwable ignored) { }
    }

    public final void run() {
        try {
            if(FenmeTorMidlet.meterRunning || FenmeTorMidlet.isBusyDisplay())
                applyLights();
        }
        catch(Throwable ignored) { }
    }

    private BacklightTask() {
        instance = this;
        level = 100;
        // Mode 0 means neither branch below matched, and no output is produced.
        mode = 0;
        try {
            Class.forName("com.nokia.mid.ui.DeviceControl");
            mode = 2;
        }
        catch(Throwable notNokia) {
            try {
                // indexOf must exceed 0, so a property beginning with 2.0 does not count. A
                // missing property throws and leaves mode 0.
                if(System.getProperty("microedition.profiles").indexOf("2.0") > 0)
                    mode = 7;
            }
            catch(Throwable ignored) { }
        }
        applyLights();
    }

    public static synchronized BacklightTask getInstance() {
        if(instance == null)
            instance = new BacklightTask();
        return instance;
    }

    public final boolean isAvailable() {
        if(mode == 2)
            return true;
        return false;
    }

    public final void setLevel(byte value) {
        // Clamps to 0..100, so -5 becomes 0.
        byte clamped = value;
        if(clamped > 100)
            clamped = 100;
        if(clamped < 0)
            clamped = 0;
        level = clamped;
        applyLights();
    }
}
