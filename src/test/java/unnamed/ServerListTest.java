package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 3 of the server screens: the server's menu (command 32 state 17) with its live updates
 * (commands 60 and 68) and a list with check boxes (command 64); the driver picks one row or
 * several, and the server receives the choice as command 65.
 */
public class ServerListTest {

    static final String ROWS = " field 4 int 11 int 1 int 0 int 0 ustr \"Взять заказ\" short 0\n"
            + " field 4 int 12 int 2 int 0 int 0 ustr \"Встать в очередь\" short 0\n"
            + " field 4 int 13 int 3 int 0 int 0 ustr Перерыв short 0\n";

    static String title(MenuCanvas list) throws Exception {
        Method title = MenuCanvas.class.getDeclaredMethod("getTitleText");
        title.setAccessible(true);
        return (String) title.invoke(list);
    }

    @Test
    public void menuAndCheckBoxListSendTheChosenRows() throws Exception {
        StandIn server = ServerStateTest.logOn("on login\n send 1\n send 15\n"
                + " field 0 byte 0 byte 0 short 9010 str Выбрать\n field 0 byte 0 byte 0 short 9101 str Отправить\n"
                + ServerStateTest.MENU_STATE.replace(" field 4 int 11 int 1 int 0 int 0 ustr Первая short 0\n", ROWS)
                + " field 11 byte 10\n"                                        // FIRE: code 10 sends the row
                + "after 3000\n send 60\n"
                + " field 0 byte 0 int 14 int 4 int 0 int 0 ustr \"Заказы рядом (3)\" short 0\n"   // a new row
                + " field 0 byte 2 int 13 int -1 int 0 int 0 ustr \"Перерыв до 15:00\" short 0\n"  // row 13: new text
                + " field 0 byte 1 int 11 int -1 int 0 int 0 ustr x short 0\n"                    // row 11 removed
                + " field 0 byte 2 int 14 int 9 int 0 int 0 ustr \"Заказы рядом (3)\" short 0\n"     // row 14 past all: last
                + " send 68\n field 0 str \"Смена: 5 заказов\"\n field 2 short 100\n field 3 int 0\n"
                + "on 65\n send 64\n field 0 bool 1\n field 1 str \"Заказы в очереди\"\n field 6 short 200\n"
                + " field 21 int 1024 int 0 byte 0 ustr \"№1024 Вокзал\"\n"
                + " field 21 int 1025 int 0 byte 1 ustr \"№1025 Аэропорт\"\n"
                + " field 21 int 1026 int 0 byte 0 ustr \"№1026 Центр\"\n"
                + " field 2 byte 101\n");
        try {
            ServerStateTest.waitForState(ServerMenuState.class);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return "Смена: 5 заказов".equals(title(MenuCanvas.current));
                }
            });
            assertEquals("Встать в очередь\nПерерыв до 15:00\nЗаказы рядом (3)\n", Emulator.text(MenuCanvas.current).trim() + "\n");

            // One row: FIRE on the second row sends its code.
            Emulator.pressAction(Canvas.DOWN);
            Emulator.pressAction(Canvas.FIRE);
            String one = ServerStateTest.received(server, 65, 1);
            assertTrue(one, one.indexOf("tag 0 len 4: hex 00000064 | int 100\n   tag 1 len 1: hex 0A | byte 10\n"
                    + "   tag 2 len 4: hex 0000000D | int 13\n") > 0);

            // Several rows: the list over the menu; FIRE ticks or unticks a row.
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return Emulator.currentScreen() instanceof PagedListForm && "Заказы в очереди".equals(title(MenuCanvas.current));
                }
            });
            Emulator.pressAction(Canvas.FIRE);        // ticks 1024
            Emulator.pressAction(Canvas.DOWN);
            Emulator.pressAction(Canvas.DOWN);
            Emulator.pressAction(Canvas.FIRE);        // ticks 1026; 1025 came ticked
            Emulator.press(-6);                       // "Отправить"
            String several = ServerStateTest.received(server, 65, 2);
            assertTrue(several, several.indexOf("tag 0 len 4: hex 000000C8 | int 200\n   tag 1 len 1: hex 65 | byte 101 | \"e\"\n"
                    + "   tag 2 len 4: hex 00000400 | int 1024\n   tag 2 len 4: hex 00000401 | int 1025\n"
                    + "   tag 2 len 4: hex 00000402 | int 1026\n") > 0);
        } finally {
            server.stop();
        }
    }
}
