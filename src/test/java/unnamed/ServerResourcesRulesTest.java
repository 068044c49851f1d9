package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import FenmeTor.FenmeTorMidlet;

import org.junit.Test;

/**
 * The rules beside resources and configuration: a resource record too short for its head is
 * dropped and the rest of the packet is kept; the profile's codes to leave out (command 1, tag 21)
 * disappear from the server's soft keys.
 */
public class ServerResourcesRulesTest {

    @Test
    public void shortRecordsAndIgnoredCodes() throws Exception {
        StandIn server = ServerStateTest.logOn("on login\n send 1\n field 21 byte 20\n"
                + " send 15\n field 0 byte 0 byte 0 byte 1\n"                        // 3 bytes: no room for the key
                + " field 0 byte 0 byte 0 short 9020 str Обновить\n field 0 byte 0 byte 0 short 9022 str Справка\n"
                + ServerStateTest.MENU_STATE + " field 6 byte 20 byte 22\n");          // left soft key: codes 20, 22
        try {
            ServerStateTest.waitForState(ServerMenuState.class);
            assertEquals("Обновить", ResourceStore.getString((short) 9020));
            final PagedListForm menu = (PagedListForm) FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getRootScreen();
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return menu.textList.getCommand((byte) 1) != null;
                }
            });
            // Code 20 is left out, so the one code left sits on the soft key itself, with no menu.
            assertEquals("Справка", menu.textList.getCommand((byte) 1).getLabel());
            assertNull(menu.textList.getCommand((byte) 3));
        } finally {
            server.stop();
        }
    }
}
