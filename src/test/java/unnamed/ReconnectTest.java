package unnamed;

import FenmeTor.Settings;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The reserve server when the first is down, and a new log-on after the server comes back. */
public class ReconnectTest {

    @Test
    public void reachesTheReserveAndLogsOnAgain() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int down = probe.getLocalPort();
        probe.close();
        StandIn server = new StandIn(StandIn.read("stubs/scenarios/login.txt")).start();
        try {
            Emulator.start();
            Settings.getInstance().putString(3, "127.0.0.1:" + down + ",127.0.0.1:" + server.port);
            Emulator.pressAction(Canvas.FIRE);
            server.waitForLog("<- cmd 0 ");
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof PagedListForm;
                }
            });
            // Stopped and started again: the keep-alive finds the link broken and a new session
            // logs on again.
            server.stop();
            server.start();
            server.waitForLog("<- cmd 0 ", 2);
        } finally {
            server.stop();
        }
    }
}
