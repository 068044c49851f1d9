package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** A server form a state switch opens (packet 32, state 20) takes the keys pressed on the phone. */
public class StateFormKeysTest {

    @Test
    public void takesTypedDigitsAndSendsThem() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n send 15\n  field 0 byte 0 byte 0 short 193 str OK\n"
                + " send 32\n  field 255 byte 0\n  field 0 int 20\n  field 4 str \"Конец смены\"\n  field 5 byte 1\n"
                + "  field 3 byte 0 int 7 ustr Км int 120\n").start();
        try {
            ServerFormTest.logOn(server);
            Form form = ServerFormTest.waitForForm("Конец смены");
            Thread.sleep(500);
            Emulator.pressButton("5");
            assertEquals("1205", ((TextField) form.get(0)).getString());
            ServerFormTest.press(form, "OK");
            assertEquals("tag 0 len 4: hex 00000000\ntag 0 len 4: hex 000004B5\ntag 100 len 4: hex 00000007\n",
                    ServerFormTest.received(server, 25));
        } finally {
            server.stop();
        }
    }
}
