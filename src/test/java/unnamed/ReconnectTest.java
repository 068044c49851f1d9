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
        StandIn server = new StandIn("ping 5\non login\n send 1\n").start();
        try {
            Emulator.start();
            Settings.getInstance().putString(3, "127.0.0.1:" + down + ",127.0.0.1:" + server.port);
            Emulator.pressAction(Canvas.FIRE);
            server.waitForLog("<- cmd 0 ");
            server.stop();
            server.start();
            server.waitForLog("<- cmd 0 ", 2);
        } finally {
            server.stop();
        }
    }
}
