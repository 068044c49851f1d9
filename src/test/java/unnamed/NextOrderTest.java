package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 1, the offer of an order while one is open: the same order offered again keeps its stage,
 * another order's offer replaces it.
 */
public class NextOrderTest {

    @Test
    public void aRepeatedOfferKeepsTheOrderAndANewOneReplacesIt() throws Exception {
        String offer = OrderStagesTest.offer();
        String packet = offer.substring(offer.indexOf("  send 32"));
        StandIn server = new StandIn(offer + " wait 1500\n" + OrderStagesTest.stage(3) + " wait 1000\n" + packet
                + " wait 2000\n" + packet.replace("field 9 int 1024", "field 9 int 1025")).start();
        try {
            Emulator.start();
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitStatus(3);
            server.waitForLog("-> cmd 32 ", 2);
            Thread.sleep(1000);
            assertEquals(1024, OrderController.getInstance().getOrderId());
            assertEquals(3, OrderController.getInstance().getStatus());
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return OrderController.getInstance().getOrderId() == 1025;
                }
            });
            OrderStagesTest.waitStatus(2);
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
