package unnamed;

import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Job 3, the summary's own commands: extras from the log-on profile added (a fixed one and one
 * priced by the number entered) and removed, and the amount the driver enters (the order's tag 17),
 * refused below the order's lowest amount (tag 18) and otherwise sent in the fare record.
 */
public class SummaryExtrasTest {

    /** Types the number into the form the summary opened and confirms it. */
    static void enter(String number) throws Exception {
        Thread.sleep(500);
        Form form = (Form) FenmeTorMidlet.display.getCurrent();
        ServerFormTest.type(form, (TextField) form.get(0), number);
        ServerFormTest.press(form, "OK");
    }

    @Test
    public void addsAndRemovesExtrasAndTakesTheEnteredAmount() throws Exception {
        String offer = OrderStagesTest.offer()
                // the profile's extras: 50 for luggage; 10 a minute of waiting on the way
                .replace("  send 1 ", "  send 1\n field 9 int 1 byte 0 double 50 str Багаж\n"
                        + " field 9 int 2 byte 1 byte 0 double 0 double 0 double 10 double 1 double 1 double 1 str Ожидание\n #")
                // the driver enters the amount, at least 150
                .replace("field 9 int 1024", "field 9 int 1024\n field 17 byte 1\n field 18 double 150\n")
                .replace("  send 15\n", "  send 15\n field 0 byte 0 byte 0 short 9028 str Добавить\n"
                        + " field 0 byte 0 byte 0 short 9038 str Убрать\n field 0 byte 0 byte 0 short 9039 str Сумма\n"
                        + " field 0 byte 0 byte 0 short 123 str \"Не меньше {0}\"\n");
        StandIn server = new StandIn(offer + " wait 1000\n" + OrderStagesTest.stage(3)
                + " wait 500\n send 51\n  field 252 long now\n wait 500\n" + OrderStagesTest.stage(4)
                + " wait 1500\n" + OrderStagesTest.stage(6)).start();
        try {
            Emulator.start();
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitScreen("Плата за ожидание - 70");
            Emulator.pressAction(Canvas.FIRE);
            // idle 60 + waiting fee 70
            OrderStagesTest.waitScreen("К оплате:\n130\n");
            OrderCloseTest.chooseFromMenu("Добавить");
            OrderStagesTest.waitScreen("Ожидание");
            Emulator.pressAction(Canvas.FIRE);
            OrderStagesTest.waitScreen("К оплате:\n180\n");
            OrderCloseTest.chooseFromMenu("Добавить");
            OrderStagesTest.waitScreen("Ожидание");
            Emulator.pressAction(Canvas.DOWN);
            Emulator.pressAction(Canvas.FIRE);
            // the minutes typed on the phone's keys after the form's 0
            Thread.sleep(500);
            Emulator.pressButton("5");
            ServerFormTest.press(FenmeTorMidlet.display.getCurrent(), "OK");
            OrderStagesTest.waitScreen("К оплате:\n230\n");
            OrderCloseTest.chooseFromMenu("Убрать");
            OrderStagesTest.waitScreen("Багаж");
            Emulator.pressAction(Canvas.FIRE);
            OrderStagesTest.waitScreen("К оплате:\n180\n");
            OrderCloseTest.chooseFromMenu("Сумма");
            enter("100");
            ServerFormTest.waitForAlert("Не меньше 150.0 руб.");
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return !(FenmeTorMidlet.display.getCurrent() instanceof javax.microedition.lcdui.Alert);
                }
            });
            OrderStagesTest.waitScreen("К оплате:\n180\n");
            OrderCloseTest.chooseFromMenu("Сумма");
            enter("300");
            OrderStagesTest.waitScreen("К оплате:\n300\n");
            // paid: the record holds the amount (4), "entered" (10) and the entered amount (11), and
            // the one extra left: index 2, 5 minutes, 50
            Emulator.press(-6);
            String record = OrderStagesTest.waitPacket(server, "50", new String[] {"tag 0 len 1: hex 07",
                    "tag 4 len 4: hex 0000012C", "tag 10 len 1: hex 01", "tag 11 len 4: hex 0000012C",
                    "tag 3 len 16: hex 00000002000000054049000000000000"});
            assertTrue(record, record.indexOf("hex 00000001") < 0);
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
