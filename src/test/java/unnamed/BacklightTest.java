package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * While an order is open the terminal keeps the backlight on: every 5 s it asks Nokia's
 * DeviceControl (the stand-in records it) for full light.
 */
public class BacklightTest {

    @Test
    public void lightKeptOnWhileAnOrderIsOpen() throws Exception {
        String order = StandIn.read("stubs/scenarios/order.txt");
        // The log-on and the offer only: the order stays at its first stage.
        StandIn server = new StandIn(order.substring(0, order.indexOf("  wait 6000"))).start();
        try {
            Emulator.start();
            Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
            Emulator.pressAction(Canvas.FIRE);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof OrderState;
                }
            });
            for (int i = 0; i < 2; i++) {
                DeviceControl.lastLevel = -1;
                Emulator.waitFor(new Emulator.Condition() {
                    public boolean holds() {
                        return DeviceControl.lastLevel == 100;
                    }
                }, 6000);
            }
        } finally {
            server.stop();
        }
    }
}
