package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 3, the summary's "close" (command 9) when the server keeps the order open: the fare record
 * goes out and the extras the driver chose stay in the total.
 */
public class SummaryCloseTest {

    @Test
    public void keepsTheExtrasAfterClose() throws Exception {
        String offer = OrderStagesTest.offer()
                .replace("  send 1 ", "  send 1\n field 9 int 1 byte 0 double 50 str Багаж\n #")
                .replace("  send 15\n", "  send 15\n field 0 byte 0 byte 0 short 9028 str Добавить\n");
        StandIn server = new StandIn(offer + " wait 1000\n" + OrderStagesTest.stage(3)
                + " wait 500\n send 51\n  field 252 long now\n wait 500\n" + OrderStagesTest.stage(4)
                + " wait 1500\n" + OrderStagesTest.stage(6)
                // the server answers "close" (command 9) and keeps the order open
                + "on 33\n send 15\n  field 0 byte 0 byte 0 short 9009 str Закрыть\n").start();
        try {
            Emulator.start();
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitScreen("Плата за ожидание - 70");
            Emulator.pressAction(Canvas.FIRE);
            OrderStagesTest.waitScreen("К оплате:\n130\n");
            OrderCloseTest.chooseFromMenu("Добавить");
            OrderStagesTest.waitScreen("Багаж");
            Emulator.pressAction(Canvas.FIRE);
            OrderStagesTest.waitScreen("К оплате:\n180\n");
            // "close" saves and sends the fare record; the summary stays, with the extra in its total
            OrderCloseTest.chooseFromMenu("Закрыть");
            server.waitForLog("<- cmd 33 ");
            Thread.sleep(500);
            OrderCloseTest.chooseFromMenu("Добавить");
            OrderStagesTest.waitScreen("Багаж");
            Emulator.pressAction(Canvas.FIRE);
            OrderStagesTest.waitScreen("К оплате:\n230\n");
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
