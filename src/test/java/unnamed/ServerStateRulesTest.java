package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The rules of command 32 beside the server's own screens (the MIDlet starts once per JVM, hence its own class). */
public class ServerStateRulesTest {

    /** State 1 is the start menu (with the packet's message); a state the terminal lacks restarts the session. */
    @Test
    public void mainStateAndUnknownState() throws Exception {
        StandIn server = ServerStateTest.logOn("on login\n send 1\n" + ServerStateTest.MENU_STATE
                + "after 4000\n send 32\n field 255 byte 0\n field 0 int 1\n field 2 str \"Смена закрыта\"\n"
                + "after 9000\n send 32\n field 255 byte 0\n field 0 int 99\n");
        try {
            ServerStateTest.waitForState(ServerMenuState.class);
            ServerStateTest.waitForState(StartState.class);
            assertTrue(Emulator.currentScreen() instanceof MenuScreen);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTorMidlet.display.getCurrent() instanceof Alert;
                }
            });
            assertEquals("Смена закрыта", ((Alert) FenmeTorMidlet.display.getCurrent()).getString());
            // State 99: no screen matches, the packet is refused and the terminal logs on again.
            server.waitForLog("<- cmd 0 ", 2);
        } finally {
            server.stop();
        }
    }
}
