package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 1: an order taken through its stages from the offer to the summary, the server driving it
 * (offer 32/6, 73, 51, 13, 70) and the terminal answering (74, 18, 50).
 */
public class OrderStagesTest {

    /** The texts and the offer of stubs/scenarios/order.txt (log-on block up to its first wait). */
    static String offer() throws Exception {
        String s = StandIn.read("stubs/scenarios/order.txt");
        int from = s.indexOf("on login");
        return "ping 0\n" + s.substring(from, s.indexOf("wait 6000", from));
    }

    static String stage(int kind) {
        return " send 73\n  field 0 int 1024\n  field 1 byte " + kind + "\n";
    }

    /** Starts the terminal, logs on to the stand-in and waits for the order state. */
    static void logOn(StandIn server) throws Exception {
        Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
        Emulator.pressAction(Canvas.FIRE);
        waitScreen("");
    }

    static String screenText() {
        Screen s = Emulator.currentScreen();
        return s instanceof BaseScreen ? Emulator.text(((BaseScreen) s).textList) : "";
    }

    /** Waits until the order state shows a list screen holding the text. */
    static void waitScreen(final String text) throws Exception {
        try {
            waitScreenOnce(text);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on " + Emulator.currentScreen() + ":\n" + screenText());
        }
    }

    private static void waitScreenOnce(final String text) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof OrderState
                        && screenText().indexOf(text) >= 0;
            }
        }, 15000);
    }

    static void waitStatus(final int status) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return OrderController.getInstance().getStatus() == status;
            }
        }, 15000);
    }

    /** Waits for a packet of that command holding all the texts. */
    static String waitPacket(final StandIn server, final String command, final String[] texts) throws Exception {
        final String[] found = new String[1];
        try {
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    for (String p : server.packets(command)) {
                        boolean all = true;
                        for (String t : texts) all &= p.indexOf(t) >= 0;
                        if (all) { found[0] = p; return true; }
                    }
                    return false;
                }
            }, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no cmd " + command + " with " + java.util.Arrays.asList(texts) + " in:\n" + server.log());
        }
        return found[0];
    }

    static String softKey(int side) {
        return ((BaseScreen) Emulator.currentScreen()).textList.getCommand((byte) side).getLabel();
    }

    @Test
    public void takesTheOrderThroughItsStages() throws Exception {
        String scenario = offer().replace("field 10 byte 2", "field 10 byte 0")
                + " wait 2000\n send 73\n  field 0 int 999\n  field 1 byte 3\n" // another order's id
                + stage(2) + " wait 1000\n" + stage(3) + " wait 1500\n send 51\n  field 252 long now\n"
                + " wait 1500\n" + stage(4)
                + "on 33\n send 13\n  field 9 int 1024\n  field 3 str \"Новый адрес\"\n  field 14 double 100\n"
                + "  field 12 int 6\n  field 13 int 12\n  field 25 int 7\n"
                + "on 18\n send 70\n  field 0 byte 1\n wait 2000\n" + stage(6);
        StandIn server = new StandIn(scenario).start();
        try {
            Emulator.start();
            logOn(server);
            waitStatus(1);
            waitStatus(2);
            waitScreen("Опоздание");
            // 73 for order 999 is refused with 74 {0: 2, 1: current order, 2: status}
            waitPacket(server, "74", new String[] {"byte 2", "int 1024"});
            waitStatus(3);
            waitScreen("Ожидание времени");
            waitScreen("Бесплатное ожидание");
            // trip: the pickup waiting fee first (12 paid minutes already counted, 5 free, 10 a minute)
            waitScreen("Плата за ожидание - 70");
            Emulator.pressAction(Canvas.FIRE);
            waitScreen("Вокзал");
            waitStatus(4);
            assertEquals("Продолжить", softKey(1));
            assertEquals("Отказ клиента", softKey(2));
            Emulator.press(-6);
            waitPacket(server, "33", new String[] {"tag 0 len 1: hex 08"});
            // the change (13, ack id 7) is applied and acknowledged, the trip screen shows the new text
            waitPacket(server, "18", new String[] {"tag 0 len 4: hex 00000007", "tag 1 len 4: hex 00000001"});
            waitScreen("Новый адрес");
            // 70 acknowledges stage 1; the stages reached so far go out in one journal record
            waitPacket(server, "50", new String[] {"tag 0 len 1: hex 02", "tag 0 len 1: hex 03", "tag 0 len 1: hex 04", "int 1024"});
            waitScreen("К оплате:");
            waitStatus(6);
            // idle 6 min x 10 + waiting fee 70, above the minimum 100
            assertTrue(screenText(), screenText().indexOf("\n130\n") > 0);
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
