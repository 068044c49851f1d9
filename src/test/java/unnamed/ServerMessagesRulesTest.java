package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * The other forms of server messages: a message with a limit is a pop-up form, one with neither
 * limit nor time a message screen, both closed with OK; a notice (66) for another state is not
 * shown; "No" to the -3 confirmation sends nothing.
 */
public class ServerMessagesRulesTest {

    @Test
    public void popUpsNoticesAndNo() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n" + ServerMessagesTest.TEXTS + ServerMessagesTest.LIST
                + " send 6\n  field 0 str \"Проверьте документы\"\n  field 1 str Внимание\n  field 2 int 1\n"
                + "on 33\n send 66\n  field 0 str \"Для меню\"\n  field 1 byte 17\n"
                + " send 66\n  field 0 str \"Для списка\"\n  field 1 byte 22\n"
                + " send 6\n  field 0 str \"Смена окончена\"\n  field 1 str Инфо\n  field 4 bool 1\n").start();
        try {
            ServerFormTest.logOn(server);
            ServerMessagesTest.waitForRows("Проверьте документы");
            Emulator.press(-6);
            ServerMessagesTest.waitForRows("Ожидание");
            assertTrue(Emulator.currentScreen() instanceof CountdownScreen);

            Emulator.press(-6);
            ServerMessagesTest.waitForRows("Отказаться от заказа?");
            Emulator.press(-7);
            ServerMessagesTest.waitForRows("Ожидание");
            Thread.sleep(500);
            assertTrue(server.log().indexOf("<- cmd 33 ") < 0);

            // Code 20 on the right key: the server answers with two notices and a message.
            Emulator.press(-7);
            assertEquals("tag 0 len 1: hex 14\ntag 1 len 4: hex 00000000\n", ServerFormTest.received(server, 33));
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTorMidlet.display.getCurrent() instanceof Alert;
                }
            });
            assertEquals("Для списка", ((Alert) FenmeTorMidlet.display.getCurrent()).getString());
            ServerMessagesTest.waitForRows("Смена окончена");
            Emulator.press(-6);
            ServerMessagesTest.waitForRows("Ожидание");
        } finally {
            server.stop();
        }
    }
}
