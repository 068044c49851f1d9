package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What a countdown row does when its time crosses zero: its actions show a hidden row and send a
 * command to the server; a row without actions stops there.
 */
public class CountdownListRulesTest {

    /** The timer row under the row with that title. */
    private static String timeUnder(String title) {
        String text = Emulator.text(MenuCanvas.current);
        int i = text.indexOf(title + "\n") + title.length() + 1;
        return text.substring(i, text.indexOf('\n', i));
    }

    @Test
    public void zeroCrossingRunsTheRowActions() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n"
                + " send 32\n  field 255 byte 0\n  field 0 int 22\n  field 3 str Ожидание\n"
                // row 0: 2 s down; at zero: show row 1, send code 30
                + "  field 7 byte 1 ustr Бесплатное long 2000 ustr \"\" byte 0 byte 1 byte 0 byte 4 int 1 byte 3 int 30\n"
                // row 1: hidden, counts up, keeps running after its own crossing
                + "  field 7 byte 1 ustr Платное long 0 ustr \"\" byte 3 byte 0 byte 0 byte 0 int 0\n"
                // row 2: 1 s down, no actions: stops at zero
                + "  field 7 byte 1 ustr Стоп long 1000 ustr \"\" byte 0 byte 1 byte 0\n"
                // any answer closes the terminal's waiting dialog; a notice for state 99 shows nothing
                + "on 33\n send 66\n  field 1 byte 99\n").start();
        try {
            ServerFormTest.logOn(server);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof CountdownScreen && Emulator.text(MenuCanvas.current).indexOf("Бесплатное") >= 0;
                }
            });
            assertTrue(Emulator.text(MenuCanvas.current).indexOf("Платное") < 0);
            assertEquals("tag 0 len 1: hex 1E\ntag 1 len 4: hex 00000000\n", ServerFormTest.received(server, 33));
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.text(MenuCanvas.current).indexOf("Платное") >= 0;
                }
            });
            String stopped = timeUnder("Стоп");
            String paid = timeUnder("Платное");
            Thread.sleep(2500);
            assertEquals(stopped, timeUnder("Стоп"));
            assertTrue(paid + " -> " + timeUnder("Платное"), paid.compareTo(timeUnder("Платное")) < 0);
        } finally {
            server.stop();
        }
    }
}
