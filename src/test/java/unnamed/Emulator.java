package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet in MicroEmulator's headless device as the README's start command does, and
 * presses keys on the shared canvas.
 */
final class Emulator {

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the program and waits for its start menu. */
    static FenmeTorMidlet start() throws Exception {
        return start("memory");
    }

    /** The same, with the record stores kept as --rms says: "memory", or "file" under user.home. */
    static FenmeTorMidlet start(String rms) throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, "FenmeTor.FenmeTorMidlet"});
        waitFor(new Condition() {
            public boolean holds() {
                return FenmeTorMidlet.getInstance() != null && FenmeTorMidlet.getInstance().getStateManager() != null
                        && FenmeTorMidlet.getInstance().getStateManager().getCurrentState() != null
                        && currentScreen() instanceof BaseScreen && ((BaseScreen) currentScreen()).textList == MenuCanvas.current
                        && FenmeTorMidlet.display.getCurrent() == MenuCanvas.getCanvas();
            }
        });
        Thread.sleep(200);
        return FenmeTorMidlet.getInstance();
    }

    static void waitFor(Condition condition) throws Exception {
        waitFor(condition, 10000);
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** The text of every row of a list screen, one line a row. */
    static String text(MenuCanvas list) {
        StringBuffer b = new StringBuffer();
        java.util.Enumeration rows = ((TextList) list).items.elements();
        while (rows.hasMoreElements()) {
            java.util.Enumeration parts = ((ListRow) rows.nextElement()).items.elements();
            while (parts.hasMoreElements()) {
                Object part = parts.nextElement();
                if (part instanceof RowFragment && ((RowFragment) part).text != null) b.append(((RowFragment) part).text);
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** A new Settings: the values saved in the record store "maximataxi", read back. */
    static Settings reread() throws Exception {
        java.lang.reflect.Constructor<Settings> constructor = Settings.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    static Screen currentScreen() {
        return FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getCurrentScreen();
    }

    /** A key press and release on the shared canvas, by game action (Canvas.FIRE, UP, DOWN). */
    static void pressAction(int gameAction) throws Exception {
        press(MenuCanvas.getCanvas().getKeyCode(gameAction));
    }

    /**
     * A phone key by its name on the device ("5", "DOWN"), pressed and released as the Swing
     * window passes it on: a focused text field takes it, anything else gets it as a key event.
     */
    static void pressButton(String name) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        java.util.Enumeration buttons = DeviceFactory.getDevice().getButtons().elements();
        while (buttons.hasMoreElements()) {
            J2SEButton button = (J2SEButton) buttons.nextElement();
            if (button.getName().equals(name)) {
                input.buttonPressed(button, (char) 0);
                input.buttonReleased(button, (char) 0);
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no key " + name);
    }

    static void press(int keyCode) throws Exception {
        FullScreenCanvas canvas = (FullScreenCanvas) MenuCanvas.getCanvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(100);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }
}
