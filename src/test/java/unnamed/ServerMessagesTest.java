package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * Messages and confirmations from the server: a timed message (packet 6) acknowledged by its id, a
 * confirmation asked before action -3 goes to the server, and the end of the session (packet 75)
 * answered on the start screen.
 */
public class ServerMessagesTest {

    static final String TEXTS = " send 15\n"
            + "  field 0 byte 0 byte 0 short 199 str Подтвердите\n  field 0 byte 0 byte 0 short 200 str \"Отказаться от заказа?\"\n"
            + "  field 0 byte 0 byte 0 short 190 str Да\n  field 0 byte 0 byte 0 short 191 str Нет\n  field 0 byte 0 byte 0 short 193 str OK\n"
            + "  field 0 byte 0 byte 0 short 161 str Сеанс\n  field 0 byte 0 byte 0 short 162 str \"Сеанс завершён диспетчером\"\n";
    /** A countdown list with code -3 on the left soft key and code 20 on the right one. */
    static final String LIST = " send 32\n  field 255 byte 0\n  field 0 int 22\n  field 3 str Ожидание\n"
            + "  field 7 byte 1 ustr Ожидание long 600000 ustr \"\" byte 0 byte 1 byte 0\n  field 4 byte 253\n  field 5 byte 20\n";

    static void waitForRows(final String text) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return FenmeTorMidlet.display.getCurrent() == MenuCanvas.getCanvas() && Emulator.text(MenuCanvas.current).replace('\n', ' ').indexOf(text) >= 0;
            }
        });
    }

    @Test
    public void getsMessagesAndAnswersConfirmations() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n" + TEXTS + LIST
                + " send 6\n  field 0 str \"Клиент ждёт у подъезда\"\n  field 1 str Диспетчер\n  field 3 int 2\n  field 5 int 77\n"
                + "on 33\n send 75\n").start();
        try {
            ServerFormTest.logOn(server);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    Displayable d = FenmeTorMidlet.display.getCurrent();
                    return d instanceof Alert && "Клиент ждёт у подъезда".equals(((Alert) d).getString());
                }
            });
            assertEquals("Диспетчер", FenmeTorMidlet.display.getCurrent().getTitle());
            assertEquals("tag 0 len 4: hex 0000004D\n", ServerFormTest.received(server, 35));
            waitForRows("Ожидание");

            Emulator.press(-6);
            waitForRows("Отказаться от заказа?");
            assertTrue(Emulator.currentScreen() instanceof ConfirmDialog);
            Emulator.press(-6);
            assertEquals("tag 0 len 1: hex FD\ntag 1 len 4: hex 00000000\n", ServerFormTest.received(server, 33));

            // Packet 75: back to the start screen with a question.
            waitForRows("Сеанс завершён диспетчером");
            assertTrue(FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof StartState);
            Emulator.press(-6);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof MenuScreen && Emulator.text(MenuCanvas.current).indexOf("Подключиться") >= 0;
                }
            });
        } finally {
            server.stop();
        }
    }
}
