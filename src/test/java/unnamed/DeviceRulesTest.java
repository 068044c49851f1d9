package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import com.nokia.mid.ui.DeviceControl;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the device jobs rest on, on a terminal logged on to a server menu: which sounds play,
 * what the vibration and flash settings allow, when the backlight is kept on, which GPS input makes
 * a fix.
 */
public class DeviceRulesTest {

    static StandIn server;

    @BeforeClass
    public static void logOn() throws Exception {
        server = new StandIn(VibrationFlashTest.SCENARIO.substring(0, VibrationFlashTest.SCENARIO.indexOf("after"))).start();
        Emulator.start();
        Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof ServerMenuState
                        && Emulator.currentScreen() instanceof BaseScreen
                        && ((BaseScreen) Emulator.currentScreen()).textList == MenuCanvas.current;
            }
        });
        Thread.sleep(300);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Plays the sound, then gives the player thread time to take it. */
    static void play(int sound) throws Exception {
        SoundPlayer.play((byte) sound);
        Thread.sleep(300);
    }

    @Test
    public void soundPlaysOnlyWithAFormatItsSettingsAndAResource() throws Exception {
        Settings s = Settings.getInstance();
        s.putBoolean(146, false); // sound 5 (the connection mark) stays out of the way
        ResourceStore.putData((short) 10301, (byte) 3, (byte) 0, hex(SoundAlertTest.MIDI));
        // MicroEmulator reports no audio type: nothing plays.
        play(1);
        assertTrue(SoundPlayer.idle);
        SoundPlayer.midiSupported = true;
        s.putBoolean(134, false); // all sounds off
        play(1);
        assertTrue(SoundPlayer.idle);
        s.putBoolean(134, true);
        s.putBoolean(142, false); // sound 1 off (setting 141 + n)
        play(1);
        assertTrue(SoundPlayer.idle);
        s.putBoolean(142, true);
        play(1);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !SoundPlayer.idle;
            }
        }, 5000);
        // The player stays busy from here on, so a sound that plays waits in the queue.
        s.putInt(69, 30);
        play(1); // the same sound within 5 s
        play(3); // no resource 10303 and no default 10300
        assertEquals(0, SoundPlayer.getPending().size());
        ResourceStore.putData((short) 10300, (byte) 3, (byte) 0, hex(SoundAlertTest.MIDI));
        play(4); // sound 4 is off by default (setting 145)
        play(3); // the format's default sound, at volume 69
        assertEquals(2, SoundPlayer.getPending().size());
        assertEquals(10300, ((MediaResource) SoundPlayer.getPending().elementAt(0)).format);
        assertEquals(new Integer(30), SoundPlayer.getPending().elementAt(1));
    }

    @Test
    public void vibrationAndFlashFollowSettings83To84And135To136() throws Exception {
        final Vector vibrations = VibrationFlashTest.recordVibrations();
        Settings s = Settings.getInstance();
        final MenuCanvas list = MenuCanvas.current;
        final int own = list.textColor;
        s.putInt(83, 1);
        s.putInt(84, 1);
        s.putBoolean(135, false);
        SoundPlayer.vibrateAndFlash();
        long flashed = VibrationFlashTest.waitForColour(list, s.getColor(2, FenmeTor.CommandManager.getFlag(s.getInt(85))));
        assertTrue(VibrationFlashTest.waitForColour(list, own) - flashed > 1500);
        assertEquals(0, vibrations.size());

        s.putBoolean(135, true);
        s.putBoolean(136, false);
        s.putInt(83, 2);
        SoundPlayer.vibrateAndFlash();
        for (int i = 0; i < 25; i++) {
            assertEquals(own, list.textColor);
            Thread.sleep(100);
        }
        assertEquals(1, vibrations.size());
        assertEquals(new Integer(2000), vibrations.elementAt(0));
    }

    @Test
    public void backlightOnlyWhileBusyAndAllowedBySetting132() throws Exception {
        DeviceControl.lastLevel = -1;
        BacklightTask.getInstance().run(); // a server menu, no meter
        assertEquals(-1, DeviceControl.lastLevel);
        Settings.getInstance().putBoolean(132, false);
        FenmeTorMidlet.meterRunning = true; // the meter runs
        BacklightTask.getInstance().run();
        assertEquals(-1, DeviceControl.lastLevel);
        Settings.getInstance().putBoolean(132, true);
        BacklightTask.getInstance().run();
        assertEquals(100, DeviceControl.lastLevel);
        FenmeTorMidlet.meterRunning = false;
    }

    @Test
    public void gpsOnlyWhenSwitchedOnAndOnlyFromValidFixes() throws Exception {
        StandIn.Gps receiver = new StandIn.Gps();
        try {
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + receiver.server.getLocalPort());
            Settings.getInstance().putInt(68, 2);
            Thread.sleep(6000); // setting 67 is 0: no reader is started
            assertEquals(0, receiver.accepted);
        } finally {
            receiver.stopNow();
        }
        // A receiver without a fix, and sentences the terminal does not read.
        GpsReceiver gps = GpsReceiver.getInstance();
        gps.enqueue("$GPRMC,101500.00,V,,,,,,,171226,,,N*79\r\n");
        gps.enqueue("$GPGGA,101500.00,,,,,0,00,99.99,,,,,,*63\r\n");
        gps.enqueue("$GPGSV,1,1,00*79\r\n");
        gps.enqueue("$GPGLL,5545.0746,N,03737.1054,E,101500.00,A,A*68\r\n");
        Thread.sleep(1000);
        assertEquals(0.0, LocationTracker.getInstance().getLatitude(), 0);
        assertFalse(RequestQueue.hasGpsFix());
    }

    @Test
    public void aFixWithAZeroCoordinateKeepsTheLastPositionAndItsTime() {
        GpsFix track = new GpsFix();
        Double north = new Double(55.45), east = new Double(37.37);
        track.updateTrack(north, east, 1000);
        track.updateTrack(north, east, 1000); // standing still: no time is carried on
        assertEquals(0, track.updateTrack(new Double(0), east, 1000).doubleValue(), 0);
        // 0.01 minutes north (18.5 m) in the two seconds since the last position
        assertEquals(33.3, track.updateTrack(new Double(55.4501), east, 1000).doubleValue(), 0.5);
    }

    @Test
    public void gpsReaderClosesAnEndedLinkBeforeOpeningItAgain() throws Exception {
        ServerSocket receiver = new ServerSocket(0);
        receiver.setSoTimeout(15000);
        Socket previous = null;
        try {
            System.setProperty("gps.nmea", "tcp:127.0.0.1:" + receiver.getLocalPort());
            for (int source = 1; source <= 2; source++) { // Bluetooth, then serial
                Settings.getInstance().putInt(68, source);
                Settings.getInstance().putInt(67, 1);
                Socket link = receiver.accept();
                if (previous != null) previous.close(); // the stopped Bluetooth reader ends
                link.shutdownOutput(); // the receiver ends its stream
                previous = receiver.accept();
                link.setSoTimeout(3000);
                assertEquals(-1, link.getInputStream().read());
            }
        } finally {
            Settings.getInstance().putInt(67, 0);
            receiver.close();
            if (previous != null) previous.close(); // the reader stops: no receiver to open
        }
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return TrackingControl.idle;
            }
        });
    }
}
