package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Job 2 of the server screens: the terminal follows the state the server sets with command 32, and
 * "to menu" (code 1) and Back on a server state's first screen go to the server as action requests
 * (command 33).
 */
public class ServerStateTest {

    static StandIn logOn(String scenario) throws Exception {
        StandIn server = new StandIn(scenario).start();
        Emulator.start();
        Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
        Emulator.pressAction(Canvas.FIRE);
        server.waitForLog("<- cmd 5 ");
        return server;
    }

    static void waitForState(final Class type) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(FenmeTorMidlet.getInstance().getStateManager().getCurrentState());
            }
        });
    }

    /** The n-th (1-based) packet received with this command, as the stand-in logged it. */
    static String received(StandIn server, int command, int n) throws Exception {
        return server.received(command, n);
    }

    static final String MENU_STATE = "send 32\n field 255 byte 0\n field 0 int 17\n field 5 str Смена\n field 12 short 100\n"
            + " field 4 int 11 int 1 int 0 int 0 ustr Первая short 0\n";

    @Test
    public void toMenuAndBackAreSentAndTheServersStateIsShown() throws Exception {
        StandIn server = logOn("on login\n send 1\n send 15\n field 0 byte 0 byte 0 short 9001 str \"В меню\"\n"
                + MENU_STATE + " field 7 byte 1\n"       // right soft key: code 1 "В меню"
                + "on 33\n send 32\n field 255 byte 0\n field 0 int 20\n field 4 str Анкета\n field 5 byte 1\n");
        try {
            waitForState(ServerMenuState.class);
            assertEquals("Первая\n", Emulator.text(MenuCanvas.current).trim() + "\n");
            Emulator.press(-7);
            String toMenu = received(server, 33, 1);
            assertTrue(toMenu, toMenu.indexOf("tag 0 len 1: hex 01 ") > 0 && toMenu.indexOf("tag 1 len 4: hex 00000000 ") > 0);

            // The server answers with state 20, a form with a Cancel command (Back).
            waitForState(FormState.class);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTorMidlet.display.getCurrent() instanceof Form;
                }
            });
            Form form = (Form) FenmeTorMidlet.display.getCurrent();
            assertEquals("Анкета", form.getTitle());
            Emulator.currentScreen().commandAction(CommandManager.cmdCancel, form);
            String back = received(server, 33, 2);
            assertTrue(back, back.indexOf("tag 0 len 1: hex FE ") > 0 && back.indexOf("tag 1 len 4: hex 00000000 ") > 0);
        } finally {
            server.stop();
        }
    }
}
