package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.Settings;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Logging on to the dispatch server stand-in, keep-alive and the server's time in the hint line. */
public class SessionTest {

    @Test
    public void logsOnAnswersPingsAndShowsServerTime() throws Exception {
        final long serverTime = System.currentTimeMillis() + 3 * 3600000L + 17 * 60000L;
        StandIn server = new StandIn("ping 1\non login\n send 1\n send 3\n  field 0 long " + serverTime + "\n").start();
        try {
            Emulator.start();
            Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
            Emulator.pressAction(Canvas.FIRE);
            server.waitForLog("<- cmd 0 ");
            final long loggedOn = System.currentTimeMillis();
            String login = server.log();
            assertTrue(login, login.indexOf("tag 0 len 6: hex 647269766572 | \"driver\"") >= 0);
            assertTrue(login, login.indexOf("tag 1 len 6: hex 736563726574 | \"secret\"") >= 0);
            server.waitForLog("<- cmd 5 ");
            server.waitForLog("<- cmd 4095 ");

            final Field hint = MenuCanvas.class.getDeclaredField("hint");
            hint.setAccessible(true);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    // The clock runs on from the server's time; the hint is refreshed every 10 s.
                    long now = serverTime + System.currentTimeMillis() - loggedOn;
                    return BinaryUtils.formatTime(true, now + 2000).equals(hint.get(null))
                            || BinaryUtils.formatTime(true, now - 12000).equals(hint.get(null));
                }
            }, 15000);
        } finally {
            server.stop();
        }
    }
}
