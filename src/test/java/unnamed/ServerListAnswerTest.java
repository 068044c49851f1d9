package unnamed;

import org.junit.Test;

/**
 * A list update that answers the driver's command (command 68 after his 33) reaches the open list
 * under the wait dialog.
 */
public class ServerListAnswerTest {

    @Test
    public void aTitleThatAnswersTheDriversCommandReachesTheOpenList() throws Exception {
        StandIn server = ServerStateTest.logOn("on login\n send 1\n send 15\n field 0 byte 0 byte 0 short 9020 str Обновить\n"
                + ServerStateTest.MENU_STATE + " field 7 byte 20\n"        // right soft key: code 20 sends 33
                + "on 33\n send 68\n field 0 str Обновлено\n field 2 short 100\n field 3 int 0\n");
        try {
            ServerStateTest.waitForState(ServerMenuState.class);
            Emulator.press(-7);                       // "Обновить": the wait dialog covers the list until the answer
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return "Обновлено".equals(ServerListTest.title(MenuCanvas.current));
                }
            });
        } finally {
            server.stop();
        }
    }
}
