package unnamed;

import FenmeTor.Settings;

import org.junit.Test;

/**
 * GPS settings changed while a receiver runs: the refresh (timer type 13) closes the serial link and
 * opens the Bluetooth one when the receiver changes, and closes that one and drops the "G" mark when
 * GPS is switched off.
 */
public class GpsSettingsTest {

    @Test
    public void receiverChangeAndGpsOffApplyToTheRunningReader() throws Exception {
        final StandIn.Gps serial = new StandIn.Gps();
        final StandIn.Gps bluetooth = new StandIn.Gps();
        try {
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + serial.server.getLocalPort());
            Emulator.start();
            Settings.getInstance().putInt(67, 1);
            Settings.getInstance().putInt(68, 2);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return serial.accepted == 1 && GpsTest.mark().endsWith("G");
                }
            }, 15000);

            // A receiver whose link the terminal closes fails its next write and ends.
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + bluetooth.server.getLocalPort());
            Settings.getInstance().putInt(68, 1);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return !serial.isAlive() && bluetooth.accepted == 1 && ConnectionState.isConnected();
                }
            }, 15000);

            Settings.getInstance().putInt(67, 0);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return !bluetooth.isAlive() && !ConnectionState.isConnected() && !GpsTest.mark().endsWith("G");
                }
            }, 9000); // the refresh period (5 s) and the link's last second, well before the 10 s with no fix
        } finally {
            serial.stopNow();
            bluetooth.stopNow();
        }
    }
}
