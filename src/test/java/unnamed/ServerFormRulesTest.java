package unnamed;

import static org.junit.Assert.assertEquals;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Rules of the server forms: the back command of a state form, blank number fields. */
public class ServerFormRulesTest {

    /**
     * State 20: the back command of the root form goes to the server (action -2); a blank whole
     * number is left out and a blank type-2 number sends the server's value.
     */
    @Test
    public void stateFormBackAndBlankNumbers() throws Exception {
        String form = " send 32\n  field 255 byte 0\n  field 0 int 20\n  field 4 str Пробег\n  field 5 byte 1\n"
                + "  field 3 byte 0 int 7 ustr Км int 120\n  field 3 byte 2 int 8 ustr Сумма int 10 double 2.5\n";
        StandIn server = new StandIn("on login\n send 1\n send 15\n"
                + "  field 0 byte 0 byte 0 short 189 str Назад\n  field 0 byte 0 byte 0 short 193 str OK\n" + form
                + "on 33\n" + form).start();
        try {
            ServerFormTest.logOn(server);
            Form first = ServerFormTest.waitForForm("Пробег");
            assertEquals("120", ((TextField) first.get(0)).getString());
            ServerFormTest.press(first, "Назад");
            assertEquals("tag 0 len 1: hex FE\ntag 1 len 4: hex 00000000\n", ServerFormTest.received(server, 33));

            final Form old = first;
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    Displayable d = FenmeTorMidlet.display.getCurrent();
                    return d instanceof Form && d != old && Emulator.currentScreen() instanceof FormScreen;
                }
            });
            Form second = (Form) FenmeTorMidlet.display.getCurrent();
            ServerFormTest.type(second, (TextField) second.get(0), "");
            ServerFormTest.type(second, (TextField) second.get(1), "");
            ServerFormTest.press(second, "OK");
            assertEquals("tag 0 len 4: hex 00000000\ntag 3 len 8: hex 4004000000000000\ntag 100 len 4: hex 00000008\n",
                    ServerFormTest.received(server, 25));
        } finally {
            server.stop();
        }
    }
}
