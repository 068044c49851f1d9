package unnamed;

import static org.junit.Assert.assertEquals;

import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Sounds the server asks for: the sound field (tag 255) of a state packet plays that sound, and a
 * list update (command 60, kind 1) plays sound 1; each from the server's sound resource 10300+n
 * (MIDI), at the volume of setting 69. MicroEmulator reports no audio type (SoundPlayer finds no
 * format and stays silent: the host), so the test says MIDI plays, as a phone would; MicroEmulator's
 * MIDI player then starts in silence and never reports the end, so the second sound waits in the
 * queue, where its resource and volume can be read.
 */
public class SoundAlertTest {

    static final String MIDI = "4D546864000000060000000100604D54726B0000000C00903C6460803C0000FF2F00";

    /** VibrationFlashTest's state and list update, with the sound resources and sound 3 for the state. */
    static final String SCENARIO = VibrationFlashTest.SCENARIO.replace(" send 32\n  field 255 byte 0\n",
            " send 15\n"
            + "  field 0 byte 3 byte 0 short 10301 hex " + MIDI + "\n"
            + "  field 0 byte 3 byte 0 short 10303 hex " + MIDI + "\n"
            + " send 32\n"
            + "  field 255 byte 3\n");

    @Test
    public void stateAndListUpdatePlayTheirSounds() throws Exception {
        StandIn server = new StandIn(SCENARIO).start();
        try {
            Emulator.start();
            SoundPlayer.midiSupported = true;
            Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
            Settings.getInstance().putInt(69, 70);
            Emulator.pressAction(Canvas.FIRE);

            // Sound 3 of the state packet: its player is started (and never ends here).
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return !SoundPlayer.idle;
                }
            });
            assertEquals(0, SoundPlayer.getPending().size());
            // Sound 1 of the list update waits for it: resource 10301 at volume 70.
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return SoundPlayer.getPending().size() == 2;
                }
            });
            assertEquals(10301, ((MediaResource) SoundPlayer.getPending().elementAt(0)).format);
            assertEquals(new Integer(70), SoundPlayer.getPending().elementAt(1));
        } finally {
            server.stop();
        }
    }
}
