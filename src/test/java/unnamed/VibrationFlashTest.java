package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.Settings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * A list update from the server (command 60, kind 1) vibrates the phone for setting 83 seconds
 * and flashes the screen: setting 84 times, 2 s apart, the list swaps to the other colour theme
 * and back, and it ends in its own theme.
 */
public class VibrationFlashTest {

    static final String SCENARIO = "ping 0\n"
            + "on login\n"
            + " send 1\n"
            + " send 3\n"
            + "  field 0 long now\n"
            + " send 32\n"
            + "  field 255 byte 0\n"
            + "  field 0 int 17\n"
            + "  field 5 str Смена\n"
            + "  field 12 short 100\n"
            + "  field 26 bool 1\n"
            + "  field 4 int 11 int 1 int 0 int 0 ustr \"Встать в очередь\" short 0\n"
            + "  field 11 byte 10\n"
            + "after 3000\n"
            + " send 60\n"
            + "  field 0 byte 0 int 12 int 2 int 0 int 0 ustr \"Заказы рядом (3)\" short 0\n"
            + "  field 1 byte 1\n";

    /** Records the durations MicroEmulator's device is asked to vibrate (it cannot). */
    static Vector recordVibrations() {
        final Vector durations = new Vector();
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) durations.addElement(args[0]);
                        return method.invoke(device, args);
                    }
                }));
        return durations;
    }

    static long waitForColour(final MenuCanvas list, final int colour) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return list.textColor == colour;
            }
        });
        return System.currentTimeMillis();
    }

    @Test
    public void listUpdateVibratesAndFlashes() throws Exception {
        StandIn server = new StandIn(SCENARIO).start();
        try {
            Emulator.start();
            final Vector vibrations = recordVibrations();
            Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
            Settings.getInstance().putInt(83, 1);
            Settings.getInstance().putInt(84, 3);
            Emulator.pressAction(Canvas.FIRE);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTor.FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof ServerMenuState
                            && Emulator.currentScreen() instanceof BaseScreen
                            && ((BaseScreen) Emulator.currentScreen()).textList == MenuCanvas.current;
                }
            });
            Thread.sleep(300);
            final MenuCanvas list = MenuCanvas.current;
            final int own = list.textColor;
            final int other = Settings.getInstance().getColor(2, FenmeTor.CommandManager.getFlag(Settings.getInstance().getInt(85)));
            // Three steps 2 s apart: the other theme, its own, the other; then its own again.
            long start = waitForColour(list, other);
            assertEquals(1, vibrations.size());
            assertEquals(new Integer(1000), vibrations.elementAt(0));
            long second = waitForColour(list, own);
            long third = waitForColour(list, other);
            long end = waitForColour(list, own);
            assertTrue((second - start) + " " + (third - second) + " " + (end - third),
                    second - start > 1500 && third - second > 1500 && end - third > 1500 && end - start < 7000);
            Thread.sleep(2500);
            assertEquals(own, list.textColor);
            assertEquals(1, vibrations.size());
        } finally {
            server.stop();
        }
    }
}
