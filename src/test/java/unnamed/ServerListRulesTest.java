package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The rules beside the server menu: soft-key commands from a server table (commands 16/17), a
 * title update with an entry (command 68, tag 1), a list meant for another state (command 64 with
 * tag 9) is dropped, and a table grid (command 20) sends its chosen cell.
 */
public class ServerListRulesTest {

    @Test
    public void tablesTitlesAndListsForOtherStates() throws Exception {
        StandIn server = ServerStateTest.logOn("on login\n send 1\n send 15\n field 0 byte 0 byte 0 short 9010 str Выбрать\n"
                + ServerStateTest.MENU_STATE
                + " field 17 short 5\n field 18 int 1\n"                          // left soft key: commands of table 5
                + " send 68\n field 0 str Новый\n field 1 int 12 int 2 int 0 int 0 ustr Вторая short 0\n field 2 short 100\n"
                + " send 20\n field 1 str Тарифы\n field 6 short 300\n"
                + " field 5 int 1 int 1 int 0 int 0 ustr Город short 0\n field 5 int 2 int 2 int 0 int 0 ustr Межгород short 0\n"
                + " field 2 byte 10\n"
                + " send 64\n field 9 int 23\n field 1 str Чужой\n field 6 short 201\n"  // for state 23 only
                + " field 5 int 1 int 1 int 0 int 0 ustr x short 0\n"
                + "on 16\n send 17\n"
                + " field 1 short 5 int 41 byte 0 int 0 int 0 ustr \"Действие А\" ustr \"\"\n"
                + " field 1 short 5 int 42 byte 0 int 0 int 0 ustr \"Действие Б\" ustr \"\"\n"
                + " field 2 short 5 int 1 ustr Действия\n");
        try {
            String request = ServerStateTest.received(server, 16, 1);
            assertTrue(request, request.indexOf("tag 0 len 2: hex 0005 ") > 0);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof ItemScreen;
                }
            });
            final PagedListForm menu = (PagedListForm) FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getRootScreen();
            assertEquals("Новый", ServerListTest.title(menu.textList));
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return menu.textList.getCommand((byte) 1) != null;
                }
            });
            // Two commands in the table: the left soft key is a menu named after the table.
            assertEquals("Действия", menu.textList.getCommand((byte) 1).getLabel());
            // The list for state 23 came after the grid and was not shown over it.
            Thread.sleep(1000);
            assertTrue(Emulator.currentScreen() instanceof ItemScreen);

            Emulator.pressAction(Canvas.FIRE);
            String cell = ServerStateTest.received(server, 65, 1);
            assertTrue(cell, cell.indexOf("tag 0 len 4: hex 0000012C | int 300\n   tag 1 len 1: hex 0A | byte 10\n"
                    + "   tag 2 len 4: hex 00000001 | int 1\n") > 0);
            // No packet was refused: the terminal logged on once.
            assertEquals(server.log().indexOf("<- cmd 0 "), server.log().lastIndexOf("<- cmd 0 "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cachedTablesAreClearedAndWatchedByTheirOwnId() {
        final Vector seen = new Vector();
        TableListener listener = new TableListener() {
            public void rowReceived(TableRow message) {
            }

            public void tableReceived(short id, ServerTable table) {
                seen.addElement(new Short(id));
            }
        };
        TableCache.getOrCreateTable(901, 0);
        TableCache.addListener(901, listener);
        TableCache.notifyListeners(901);
        TableCache.getTable(901, listener);
        assertEquals("[901, 901]", seen.toString());
        TableCache.clearTable(901);
        assertFalse(TableCache.hasTable(901));
    }
}
