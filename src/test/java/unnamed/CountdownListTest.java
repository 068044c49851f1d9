package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A countdown list from the server (state 22): its timers run down each second. */
public class CountdownListTest {

    /** Seconds of the first "h:mm:ss" row of the list on screen. */
    static int shownSeconds() {
        String[] rows = Emulator.text(MenuCanvas.current).split("\n");
        for (int i = 0; i < rows.length; i++) {
            String[] p = rows[i].split(":");
            if (p.length == 3) {
                return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
            }
        }
        throw new AssertionError("no timer in:\n" + Emulator.text(MenuCanvas.current));
    }

    @Test
    public void timersRunDownEachSecond() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n"
                + " send 32\n  field 255 byte 0\n  field 0 int 22\n  field 3 str \"Ожидание пассажира\"\n"
                + "  field 7 byte 1 ustr \"Бесплатное ожидание\" long 600000 ustr \"до платного\" byte 0 byte 1 byte 0\n").start();
        try {
            ServerFormTest.logOn(server);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof CountdownScreen && MenuCanvas.current == ((BaseScreen) Emulator.currentScreen()).textList
                            && Emulator.text(MenuCanvas.current).indexOf("Бесплатное ожидание\n") >= 0;
                }
            });
            String text = Emulator.text(MenuCanvas.current);
            assertTrue(text, text.indexOf("до платного") > text.indexOf("Бесплатное ожидание"));
            int first = shownSeconds();
            assertTrue("" + first, first <= 600 && first >= 590);
            Thread.sleep(3000);
            int later = shownSeconds();
            assertTrue(first + " -> " + later, first - later >= 2 && first - later <= 4);
        } finally {
            server.stop();
        }
    }
}
