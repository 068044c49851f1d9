package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;
import FenmeTor.TerminalCanvas;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** With no server listening, the connecting screen shows the error code and the red bar. */
public class ConnectErrorCodeTest {

    @Test
    public void connectingScreenShowsTheErrorCode() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int down = probe.getLocalPort();
        probe.close();
        Emulator.start();
        Settings.getInstance().putString(3, "127.0.0.1:" + down);
        Emulator.pressAction(Canvas.FIRE);
        final ConnectingCanvas indicator = FenmeTorMidlet.getInstance().getStartState().getIndicator();
        final Field alert = TerminalCanvas.class.getDeclaredField("alert");
        alert.setAccessible(true);
        // A refused connection is 118 with the socket's code 220.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return FenmeTorMidlet.display.getCurrent() == indicator && "118.220".equals(indicator.getNumber())
                        && alert.getBoolean(indicator);
            }
        });
    }
}
