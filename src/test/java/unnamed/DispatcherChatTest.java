package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Chat with the dispatcher: a phrase from the server's list (packet 62, key 37) and a typed text
 * (key 35) go to the server as command 71, and the terminal says they were sent.
 */
public class DispatcherChatTest {

    static final String CHAT = "on login\n send 1\n send 15\n"
            + "  field 0 byte 0 byte 0 short 304 str \"Фразы диспетчеру\"\n  field 0 byte 0 byte 0 short 305 str Отправлено\n"
            + "  field 0 byte 0 byte 0 short 309 str \"Введите текст\"\n  field 0 byte 0 byte 0 short 197 str Отправить\n"
            + "  field 0 byte 0 byte 0 short 189 str Отмена\n"
            + " send 62\n  field 0 str \"Еду к вам\"\n  field 0 str \"Буду через 5 минут\"\n"
            + " send 32\n  field 255 byte 0\n  field 0 int 22\n  field 3 str Ожидание\n"
            + "  field 7 byte 1 ustr Ожидание long 600000 ustr \"\" byte 0 byte 1 byte 0\n  field 4 byte 37\n  field 5 byte 35\n";

    static void waitForList() throws Exception {
        ServerMessagesTest.waitForRows("Ожидание");
    }

    @Test
    public void sendsAPhraseAndATypedText() throws Exception {
        StandIn server = new StandIn(CHAT).start();
        try {
            ServerFormTest.logOn(server);
            waitForList();
            Emulator.press(-6);
            ServerMessagesTest.waitForRows("Еду к вам");
            assertTrue(Emulator.text(MenuCanvas.current).startsWith("Еду к вам\nБуду через 5 минут\n"));
            Emulator.pressAction(Canvas.DOWN);
            Emulator.pressAction(Canvas.FIRE);
            assertEquals("tag 0 len 32: hex D091D183D0B4D18320D187D0B5D180D0B5D0B7203520D0BCD0B8D0BDD183D182\n",
                    ServerFormTest.received(server, 71));
            ServerFormTest.waitForAlert("Отправлено");
            waitForList();

            Emulator.press(-7);
            Form form = ServerFormTest.waitForForm("Фразы диспетчеру");
            ServerFormTest.type(form, (TextField) form.get(0), "Стою у подъезда");
            ServerFormTest.press(form, "Отправить");
            assertEquals("tag 0 len 28: hex D0A1D182D0BED18E20D18320D0BFD0BED0B4D18AD0B5D0B7D0B4D0B0\n",
                    ServerFormTest.received(server, 71, 2));
            ServerFormTest.waitForAlert("Отправлено");
            waitForList();
            assertEquals("", ((TextField) form.get(0)).getString());
        } finally {
            server.stop();
        }
    }
}
