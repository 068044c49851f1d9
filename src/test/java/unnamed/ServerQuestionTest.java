package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 4 of the server screens: a question with buttons (command 32 state 18, e.g. an order offer)
 * is shown with its title, text and named soft keys; the answer goes to the server as command 33.
 * The next question shows only its own buttons.
 */
public class ServerQuestionTest {

    static String question(String title, String text) {
        return " send 32\n field 255 byte 0\n field 0 int 18\n field 6 str \"" + title + "\"\n field 5 str \"" + text + "\"\n"
                + " field 3 byte 21 byte 22\n"                 // buttons: code 21 left, 22 right
                + " field 7 byte 21 str Принять\n field 7 byte 22 str Отказаться\n"
                + " field 8 byte 21\n";                        // FIRE = code 21
    }

    @Test
    public void theAnswerToAnOfferReachesTheServer() throws Exception {
        StandIn server = ServerStateTest.logOn("on login\n send 1\n" + question("Заказ", "Ленина, 1 -> Вокзал")
                + "on 33\n send 32\n field 255 byte 0\n field 0 int 18\n field 6 str Смена\n field 5 str \"С 8:00\"\n"
                + " field 3 byte 64\n field 7 byte 64 str Ясно\n field 8 byte 64\n");   // one button: code 64
        try {
            ServerStateTest.waitForState(QuestionState.class);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return "Заказ".equals(ServerListTest.title(MenuCanvas.current));
                }
            });
            assertEquals("Ленина, 1 -> Вокзал", Emulator.text(MenuCanvas.current).trim());
            assertEquals("Принять", MenuCanvas.current.getCommand((byte) 1).getLabel());
            assertEquals("Отказаться", MenuCanvas.current.getCommand((byte) 2).getLabel());

            Emulator.press(-7);                               // "Отказаться"
            String refused = ServerStateTest.received(server, 33, 1);
            assertTrue(refused, refused.indexOf("tag 0 len 1: hex 16 | byte 22\n   tag 1 len 4: hex 00000000 | int 0\n") > 0);

            // The next question replaces this one with its own button alone; FIRE sends it.
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return "Смена".equals(ServerListTest.title(MenuCanvas.current))
                            && Emulator.text(MenuCanvas.current).trim().equals("С 8:00");
                }
            });
            assertNull(MenuCanvas.current.getCommand((byte) 1));
            Emulator.pressAction(Canvas.FIRE);
            String accepted = ServerStateTest.received(server, 33, 2);
            assertTrue(accepted, accepted.indexOf("tag 0 len 1: hex 40 | byte 64 | \"@\"\n   tag 1 len 4: hex 00000000 | int 0\n") > 0);
        } finally {
            server.stop();
        }
    }
}
