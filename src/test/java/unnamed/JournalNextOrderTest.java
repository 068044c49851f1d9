package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 4: a journal left with an unsent stage 6 (order 1023) queues that order's fare record, which
 * the log-on sends with its "queued at load" flag; the next order's own fare record, sent again by
 * a later log-on, does not carry that flag.
 */
public class JournalNextOrderTest {

    /** The flag byte (offset 74) of the stage-7 journal block of that order in a log-on packet. */
    static String finalFlag(String packet, String order) {
        int i = packet.indexOf("hex 07" + order) + 4;
        return packet.substring(i + 148, i + 150);
    }

    @Test
    public void theNextOrdersFareRecordIsItsOwn() throws Exception {
        StandIn server = new StandIn(OrderStagesTest.offer().replace("field 13 int 12", "field 13 int 0") + " wait 500\n"
                + OrderStagesTest.stage(3) + " wait 500\n send 51\n  field 252 long now\n wait 500\n"
                + OrderStagesTest.stage(4) + " wait 1000\n" + OrderStagesTest.stage(6)).start();
        try {
            Emulator.start();
            // the journal as a run that ended on order 1023's summary left it: stage 6 reached
            BinaryUtils.writeRecordStore(new byte[] {0, 0, 0, 3, (byte) 0xFF, 18, 1}, "order", "1");
            OrderStagesTest.logOn(server);
            assertEquals("01", finalFlag(OrderStagesTest.waitPacket(server, "0", new String[] {"hex 07000003FF"}), "000003FF"));
            OrderStagesTest.waitScreen("К оплате:");
            // paid: order 1024's fare record is queued; the server never acknowledges it, so the
            // next log-on sends it again
            Emulator.press(-6);
            OrderStagesTest.waitPacket(server, "50", new String[] {"tag 0 len 1: hex 07"});
            server.stop();
            server.start();
            server.waitForLog("<- cmd 0 ", 2);
            String logOn = OrderStagesTest.waitPacket(server, "0", new String[] {"hex 0700000400"});
            assertEquals("00", finalFlag(logOn, "00000400"));
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
