package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The chat input refuses a blank text, and its cancel clears the text and leaves without sending. */
public class DispatcherChatRulesTest {

    @Test
    public void blankTextAndCancel() throws Exception {
        StandIn server = new StandIn(DispatcherChatTest.CHAT).start();
        try {
            ServerFormTest.logOn(server);
            DispatcherChatTest.waitForList();
            Emulator.press(-7);
            Form form = ServerFormTest.waitForForm("Фразы диспетчеру");
            ServerFormTest.type(form, (TextField) form.get(0), "");
            ServerFormTest.press(form, "Отправить");
            ServerFormTest.waitForAlert("Введите текст");

            Form again = ServerFormTest.waitForForm("Фразы диспетчеру");
            ServerFormTest.type(again, (TextField) again.get(0), "Опаздываю");
            ServerFormTest.press(again, "Отмена");
            DispatcherChatTest.waitForList();
            assertEquals("", ((TextField) again.get(0)).getString());
            Thread.sleep(500);
            assertTrue(server.log().indexOf("<- cmd 71 ") < 0);
        } finally {
            server.stop();
        }
    }
}
