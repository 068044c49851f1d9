package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A changed order (command 13) before the trip, with its tariff: applied and acknowledged while the
 * driver is still on the way, and the trip screen that follows shows the new text.
 */
public class OrderChangeTest {

    @Test
    public void changeBeforeTheTripIsAppliedAndAcknowledged() throws Exception {
        String s = StandIn.read("stubs/scenarios/order.txt");
        String change = s.substring(s.indexOf("  send 13"), s.indexOf("  wait 8000", s.indexOf("  send 13")));
        // the offer has an extra and a discount, the change neither
        StandIn server = new StandIn(OrderStagesTest.offer().replace("field 13 int 12", "field 13 int 0") + OrderCloseTest.EXTRAS
                + " wait 1000\n" + change + " wait 1500\n" + OrderStagesTest.stage(4) + " wait 1500\n" + OrderStagesTest.stage(6)).start();
        try {
            Emulator.start();
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitPacket(server, "18", new String[] {"tag 0 len 4: hex 00000007", "tag 1 len 4: hex 00000001"});
            assertEquals(2, OrderController.getInstance().getStatus());
            OrderStagesTest.waitScreen("заездом на ул. Мира");
            OrderStagesTest.waitStatus(4);
            // the summary: the idle 60 under the minimum 100, no discount left
            OrderStagesTest.waitScreen("К оплате:\n100\n");
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
