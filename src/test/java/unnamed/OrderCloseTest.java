package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 3: the summary of stubs/scenarios/order.txt's order with a server extra and a discount, the
 * report, and "paid": the fare record (stage 7 of command 50) reaches the server.
 */
public class OrderCloseTest {

    static final String EXTRAS = "  field 7 double 50 ustr Багаж\n" // a server extra of 50
            + "  field 8 byte 1 double 10 ustr Скидка\n"                // a discount of 10 %
            + " send 15\n"
            + "  field 0 byte 0 byte 0 short 112 str \"До скидки\"\n"
            + "  field 0 byte 0 byte 0 short 113 str \"Скидка\"\n"
            + "  field 0 byte 0 byte 0 short 114 str \"Итого\"\n"
            + "  field 0 byte 0 byte 0 short 69 str \"К оплате:\"\n";

    /** Opens the right soft key's menu and runs the entry with that label. */
    static void chooseFromMenu(String label) throws Exception {
        Emulator.press(-7);
        java.lang.reflect.Field items = MenuCanvas.class.getDeclaredField("rightMenuItems");
        items.setAccessible(true);
        java.lang.reflect.Field index = MenuCanvas.class.getDeclaredField("menuIndex");
        index.setAccessible(true);
        java.util.Vector menu = (java.util.Vector) items.get(MenuCanvas.current);
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < menu.size(); i++) {
            labels.append(((javax.microedition.lcdui.Command) menu.elementAt(i)).getLabel()).append('|');
            if (label.equals(((javax.microedition.lcdui.Command) menu.elementAt(i)).getLabel())) {
                while (index.getInt(null) < i) Emulator.pressAction(Canvas.DOWN);
                while (index.getInt(null) > i) Emulator.pressAction(Canvas.UP);
                Emulator.pressAction(Canvas.FIRE);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu " + labels);
    }

    @Test
    public void closesTheOrderWithTheFareRecord() throws Exception {
        StandIn server = new StandIn(OrderStagesTest.offer() + EXTRAS + " wait 1000\n" + OrderStagesTest.stage(3)
                + " wait 500\n send 51\n  field 252 long now\n wait 500\n" + OrderStagesTest.stage(4)
                + "on 33\n" + OrderStagesTest.stage(6)
                // the server corrects the terminal's clock by two minutes: the journal was last sent
                // "long" ago
                + " send 3\n  field 0 long " + (System.currentTimeMillis() + 120000) + "\n").start();
        try {
            Emulator.start();
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitScreen("Плата за ожидание - 70");
            Emulator.pressAction(Canvas.FIRE);
            OrderStagesTest.waitScreen("Итого");
            // idle 60 + waiting fee 70 + extra 50 = 180, less 10 % = 162
            String summary = OrderStagesTest.screenText();
            assertTrue(summary, summary.indexOf("До скидки: 180") >= 0 && summary.indexOf("Скидка: -18") >= 0
                    && summary.indexOf("Итого: \n162\n") >= 0);
            assertEquals("Оплачено", OrderStagesTest.softKey(1));
            chooseFromMenu("Отчёт");
            // the report lists the extra and the amount to collect
            OrderStagesTest.waitScreen("Багаж: 50");
            assertTrue(OrderStagesTest.screenText(), OrderStagesTest.screenText().indexOf("К оплате: 162") >= 0);
            Emulator.press(-6);
            OrderStagesTest.waitScreen("Итого");
            // paid: the fare record goes out as stage 7 of command 50 (4 amount to collect,
            // 5 pickup waiting fee, 8 metered no), with the pending stages before it
            Emulator.press(-6);
            OrderStagesTest.waitPacket(server, "50", new String[] {"tag 0 len 1: hex 07", "tag 4 len 4: hex 000000A2",
                    "tag 5 len 4: hex 00000046", "tag 8 len 1: hex 00", "tag 0 len 1: hex 06"});
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
