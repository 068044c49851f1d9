package unnamed;

import static org.junit.Assert.assertTrue;

import FenmeTor.Settings;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * GPS from a Bluetooth, then a serial receiver (the stand-ins of stubs/org/microemu/cldc, fed from
 * a local TCP port): the reader that TrackingControl starts (settings 67 and 68) brings positions
 * and speed to GpsReceiver's listeners and the "G" mark to the screen; when the receiver stops the
 * mark goes, and the reader connects again once a receiver is back.
 */
public class GpsTest {

    static String mark() throws Exception {
        Method status = MenuCanvas.class.getDeclaredMethod("getStatusText");
        status.setAccessible(true);
        return (String) status.invoke(MenuCanvas.current);
    }

    @Test
    public void fixFromBluetoothThenSerialReceiverAndReconnect() throws Exception {
        StandIn.Gps bluetooth = new StandIn.Gps();
        bluetooth.step = 0.01; // 18.5 m north a second
        StandIn.Gps serial = null;
        try {
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + bluetooth.server.getLocalPort());
            Emulator.start();
            final GpsFix[] last = new GpsFix[1];
            GpsReceiver.getInstance().addListener(new PositionListener() {
                public void onPosition(GpsFix position) {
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
            // The receiver is in Moscow: 55 deg 45' N, 37 deg 37' E, kept as degrees.minutes.
            assertTrue(LocationTracker.getInstance().getLatitude() > 55.45 && LocationTracker.getInstance().getLatitude() < 55.46);
            assertTrue(LocationTracker.getInstance().getLongitude() > 37.37 && LocationTracker.getInstance().getLongitude() < 37.38);

            bluetooth.stopNow();
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return !ConnectionState.isConnected() && !mark().endsWith("G");
                }
            }, 15000);

            serial = new StandIn.Gps();
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + serial.server.getLocalPort());
            Settings.getInstance().putInt(68, 2);
            final StandIn.Gps s = serial;
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return s.accepted == 1 && ConnectionState.isConnected() && mark().endsWith("G");
                }
            }, 12000);
        } finally {
            bluetooth.stopNow();
            if (serial != null) serial.stopNow();
        }
    }
}
