package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 5: during the order the driver calls the client: the server's list in the order state
 * offers command 26 on the left soft key, the profile allows calls (log-on tag 18), and the
 * client's phone (offer tag 25) goes to the phone as a tel: request (MicroEmulator logs it).
 */
public class CallClientTest {

    /** Writes to both streams. */
    static final class Tee extends OutputStream {
        private final OutputStream a;
        private final ByteArrayOutputStream b;

        Tee(OutputStream a, ByteArrayOutputStream b) {
            this.a = a;
            this.b = b;
        }

        public void write(int c) throws java.io.IOException {
            a.write(c);
            synchronized (b) {
                b.write(c);
            }
        }

        String text() throws Exception {
            synchronized (b) {
                return b.toString("UTF-8");
            }
        }
    }

    @Test
    public void dialsTheClient() throws Exception {
        final Tee out = new Tee(System.out, new ByteArrayOutputStream());
        System.setOut(new PrintStream(out, true, "UTF-8"));
        String offer = OrderStagesTest.offer()
                .replace("  send 1 ", "  send 1\n  field 18 byte 1 ")             // calls to the client allowed
                .replace("  field 9 int 1024", "  field 9 int 1024\n  field 25 str \"+79001234567\"");
        StandIn server = new StandIn(offer + " wait 500\n send 64\n  field 1 str \"Клиент\"\n  field 6 short 300\n"
                + "  field 21 int 1 int 0 byte 0 ustr \"Позвонить клиенту\"\n  field 2 byte 26\n").start();
        try {
            Emulator.start();
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitScreen("Позвонить клиенту");
            Emulator.press(-6);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return out.text().indexOf("tel:+79001234567") >= 0;
                }
            });
            String printed = out.text();
            String line = printed.substring(printed.lastIndexOf('\n', printed.indexOf("tel:+79001234567")) + 1);
            assertTrue(line, line.indexOf("MIDlet requests that the device handle the following URL") >= 0);
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
        }
    }
}
