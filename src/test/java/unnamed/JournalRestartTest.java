package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.Settings;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 4: the order journal (record store "order", kept in files) survives a restart. The first run
 * (a separate JVM, the README's Headless start with --rms file) reaches the trip and is killed
 * before the server acknowledged the journal; the second run logs on with the unsent stages in its
 * log-on packet, and the re-sent order resumes at the trip.
 */
public class JournalRestartTest {

    /** The first run: logs on to the stand-in on port args[0], waits for the trip, then dies. */
    public static void main(String[] args) throws Exception {
        try {
            Emulator.start("file");
            Settings.getInstance().putString(3, "127.0.0.1:" + args[0]);
            Emulator.pressAction(Canvas.FIRE);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return OrderController.getInstance().getStatus() == 4 && OrderStore.getInstance().nextStage((byte) 3) == 4;
                }
            }, 20000);
            Thread.sleep(500);
            Runtime.getRuntime().halt(0);
        } catch (Throwable e) {
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
        }
    }

    @Test
    public void unsentStagesGoOutAfterARestart() throws Exception {
        File home = java.nio.file.Files.createTempDirectory("home").toFile();
        // no pickup waiting fee, so the trip screen comes at once; the server never acknowledges
        String offer = OrderStagesTest.offer().replace("field 13 int 12", "field 13 int 0");
        StandIn first = new StandIn(offer + " wait 500\n" + OrderStagesTest.stage(3)
                + " wait 500\n send 51\n  field 252 long now\n wait 500\n" + OrderStagesTest.stage(4)).start();
        Process run;
        try {
            run = new ProcessBuilder("java", "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                    "unnamed.JournalRestartTest", String.valueOf(first.port)).redirectErrorStream(true)
                    .redirectOutput(new File(home, "first-run.txt")).start();
            assertTrue("first run still going", run.waitFor(40, TimeUnit.SECONDS));
            assertEquals(new String(java.nio.file.Files.readAllBytes(new File(home, "first-run.txt").toPath()), "UTF-8"), 0, run.exitValue());
            first.waitForLog("-> cmd 73 ", 2);
        } finally {
            first.stop();
        }
        // the second run: the server sends the order again, resuming at the trip (tag 10 = 4)
        StandIn second = new StandIn(offer.replace("field 10 byte 2", "field 10 byte 4")).start();
        try {
            System.setProperty("user.home", home.getPath());
            Emulator.start("file");
            Settings.getInstance().putString(3, "127.0.0.1:" + second.port);
            Emulator.pressAction(Canvas.FIRE);
            // the log-on packet carries the journal blocks (tag 4) of the unsent stages 3 and 4 of order 1024
            OrderStagesTest.waitPacket(second, "0", new String[] {"\"driver\"", "tag 4 len 13: hex 0300000400", "tag 4 len 13: hex 0400000400"});
            OrderStagesTest.waitScreen("Вокзал");
            OrderStagesTest.waitStatus(4);
            assertEquals(1024, OrderController.getInstance().getOrderId());
        } catch (AssertionError e) {
            System.out.println(second.log());
            throw e;
        } finally {
            second.stop();
        }
    }
}
