package unnamed;

import static org.junit.Assert.assertTrue;

import FenmeTor.Settings;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * GPS from a Bluetooth, then a serial receiver (the stand-ins of stubs/org/microemu/cldc, fed from
 * a local TCP port): the reader that TrackingControl starts (settings 67 and 68) brings positions
 * and speed to GpsReceiver's listeners and the "G" mark to the screen; when the receiver stops the
 * mark goes, and the reader connects again once a receiver is back.
 */
public class GpsTest {

    /** A GPS receiver on a local TCP port: the shipped drive from its moving part, a fix a second. */
    static final class Receiver extends Thread {
        final ServerSocket server;
        volatile Socket client;
        volatile int accepted;

        Receiver() throws Exception {
            server = new ServerSocket(0);
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                List<String> lines = Files.readAllLines(Paths.get("stubs/gps/drive.nmea"));
                while (true) {
                    client = server.accept();
                    accepted++;
                    OutputStream out = client.getOutputStream();
                    for (int i = 80; ; i = i + 2 < lines.size() ? i + 2 : 80) {
                        out.write((lines.get(i) + "\r\n" + lines.get(i + 1) + "\r\n").getBytes("US-ASCII"));
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
            }
        }

        void stopNow() throws Exception {
            server.close();
            if (client != null) client.close();
        }
    }

    static String mark() throws Exception {
        Method status = MenuCanvas.class.getDeclaredMethod("getStatusText");
        status.setAccessible(true);
        return (String) status.invoke(MenuCanvas.current);
    }

    @Test
    public void fixFromBluetoothThenSerialReceiverAndReconnect() throws Exception {
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new CallClientTest.Tee(System.out, printed), true));
        Receiver bluetooth = new Receiver();
        Receiver serial = null;
        try {
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + bluetooth.server.getLocalPort());
            Emulator.start();
            final Coordinates2[] last = new Coordinates2[1];
            GpsReceiver.getInstance().addListener(new Callback() {
                public void onCallback(Coordinates2 position) {
                    last[0] = position;
                }
            });
            Settings.getInstance().putInt(67, 1);
            Settings.getInstance().putInt(68, 1);

            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return mark().endsWith("G") && last[0] != null && last[0].getAverage() > 10;
                }
            }, 25000);
            assertTrue(printed.toString(), printed.toString().indexOf("GPS stand-in: btspp://:1;authenticate=false;encrypt=false <- tcp:") >= 0);
            // The drive is in Moscow: 55 deg 45' N, 37 deg 37' E, kept as degrees.minutes.
            assertTrue(LocationTracker.getInstance().getLatitude() > 55.45 && LocationTracker.getInstance().getLatitude() < 55.46);
            assertTrue(LocationTracker.getInstance().getLongitude() > 37.37 && LocationTracker.getInstance().getLongitude() < 37.38);

            bluetooth.stopNow();
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return !ConnectionState.isConnected() && !mark().endsWith("G");
                }
            }, 15000);

            serial = new Receiver();
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + serial.server.getLocalPort());
            Settings.getInstance().putInt(68, 2);
            final Receiver s = serial;
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return s.accepted == 1 && ConnectionState.isConnected() && mark().endsWith("G");
                }
            }, 12000);
            assertTrue(printed.toString(), printed.toString().indexOf("GPS stand-in: comm:com7;baudrate=9600 <- tcp:") >= 0);
        } finally {
            bluetooth.stopNow();
            if (serial != null) serial.stopNow();
        }
    }
}
