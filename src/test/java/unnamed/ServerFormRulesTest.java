package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Rules of the server forms: blank number fields. */
public class ServerFormRulesTest {

    /** State 20: a blank whole number is left out and a blank type-2 number sends the server's value. */
    @Test
    public void stateFormBlankNumbers() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n send 15\n  field 0 byte 0 byte 0 short 193 str OK\n"
                + " send 32\n  field 255 byte 0\n  field 0 int 20\n  field 4 str Пробег\n  field 5 byte 1\n"
                + "  field 3 byte 0 int 7 ustr Км int 120\n  field 3 byte 2 int 8 ustr Сумма int 10 double 2.5\n").start();
        try {
            ServerFormTest.logOn(server);
            Form form = ServerFormTest.waitForForm("Пробег");
            assertEquals("120", ((TextField) form.get(0)).getString());
            ServerFormTest.type(form, (TextField) form.get(0), "");
            ServerFormTest.type(form, (TextField) form.get(1), "");
            ServerFormTest.press(form, "OK");
            assertEquals("tag 0 len 4: hex 00000000\ntag 3 len 8: hex 4004000000000000\ntag 100 len 4: hex 00000008\n",
                    ServerFormTest.received(server, 25));
        } finally {
            server.stop();
        }
    }
}
