package unnamed;

import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The left soft key on the connecting screen ends the attempt and shows the start menu again. */
public class ConnectBackTest {

    @Test
    public void leftSoftKeyLeavesTheConnectingScreen() throws Exception {
        StandIn server = new StandIn(StandIn.read("stubs/scenarios/login.txt"));
        try {
            Emulator.start();
            Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
            Emulator.pressAction(Canvas.FIRE);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTorMidlet.display.getCurrent() instanceof ConnectingCanvas;
                }
            });
            // MicroEmulator hands the full-screen canvas the soft key as a key code.
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof MenuScreen && FenmeTorMidlet.display.getCurrent() == MenuCanvas.getCanvas();
                }
            });
            // Connects are 10 s apart: a stand-in started now gets none, until "connect" again.
            server.start();
            Thread.sleep(11000);
            assertTrue(server.log(), server.log().indexOf("connected") < 0);
            Emulator.pressAction(Canvas.FIRE);
            server.waitForLog("<- cmd 0 ");
        } finally {
            server.stop();
        }
    }
}
