package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The settings sections for sounds and GPS: text, number and check-box fields are saved. */
public class SettingsSectionsTest {

    static Form openSection(int row) throws Exception {
        for (int i = 0; i < row; i++) Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof SettingsScreen;
            }
        });
        return (Form) FenmeTorMidlet.display.getCurrent();
    }

    @Test
    public void soundAndGpsSettingsAreSaved() throws Exception {
        StandIn server = ServerResourcesTest.logOnForResources();
        try {
            ServerResourcesTest.openSettingsMenu(true);
            // "Звук" (3rd item): sounds on, volume 50, vibration, 3 s, flash, 3 times.
            Form sounds = openSection(2);
            assertEquals("50", ((TextField) sounds.get(1)).getString());
            ((TextField) sounds.get(1)).setString("80");
            ((ChoiceGroup) sounds.get(2)).setSelectedIndex(0, false);
            Emulator.currentScreen().commandAction(CommandManager.cmdSelect, sounds);
            // "Прочее" (6th item): GPS on, from the serial receiver on another port.
            Form gps = openSection(3);
            ((TextField) gps.get(0)).setString("1");
            ((TextField) gps.get(1)).setString("2");
            ((TextField) gps.get(2)).setString("comm:com3;baudrate=4800");
            Emulator.currentScreen().commandAction(CommandManager.cmdSelect, gps);
            assertTrue(Emulator.currentScreen() instanceof SettingsMenuScreen);

            Settings reread = Emulator.reread();
            assertEquals(80, reread.getInt(69));
            assertEquals(false, reread.getBoolean(135));
            assertEquals(true, reread.getBoolean(136));
            assertEquals(1, reread.getInt(67));
            assertEquals(2, reread.getInt(68));
            assertEquals("comm:com3;baudrate=4800", reread.getString(7));
        } finally {
            server.stop();
        }
    }
}
