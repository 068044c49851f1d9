package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A message from the server still waiting on its pop-up stack when the server changes the state
 * goes with the old state: the new state's list stays on the screen.
 */
public class StateChangeMessagesTest {

    @Test
    public void aStateChangeDropsWaitingMessages() throws Exception {
        // The first list starts the stack's 5 s pause, the message waits, the second list comes.
        StandIn server = new StandIn("on login\n send 1\n" + ServerMessagesTest.TEXTS + ServerMessagesTest.LIST
                + " send 6\n  field 0 str \"Проверьте документы\"\n  field 1 str Внимание\n  field 2 int 1\n"
                + ServerMessagesTest.LIST).start();
        try {
            ServerFormTest.logOn(server);
            ServerMessagesTest.waitForRows("Ожидание");
            // Longer than the pop-up stack's 5 s between changes.
            Thread.sleep(7000);
            assertTrue(Emulator.text(MenuCanvas.current), Emulator.currentScreen() instanceof CountdownScreen
                    && Emulator.text(MenuCanvas.current).indexOf("Ожидание") >= 0);
        } finally {
            server.stop();
        }
    }
}
