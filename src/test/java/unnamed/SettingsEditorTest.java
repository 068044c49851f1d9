package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.CommandManager;
import FenmeTor.Settings;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The connection editor of the local settings: its saved values, and a blank login refused. */
public class SettingsEditorTest {

    /** From the start menu or the settings menu. */
    private static Form openConnectionEditor() throws Exception {
        if (Emulator.currentScreen() instanceof MenuScreen) {
            Emulator.pressAction(Canvas.DOWN);
            Emulator.pressAction(Canvas.FIRE);
        }
        return SettingsSectionsTest.openSection(0);
    }

    @Test
    public void typedValuesAreSavedAndBlankLoginIsRefused() throws Exception {
        Emulator.start();
        Form form = openConnectionEditor();
        ((TextField) form.get(0)).setString("petrov");
        ((TextField) form.get(1)).setString("12345");
        ((TextField) form.get(2)).setString("127.0.0.1:7001,127.0.0.1:7002");
        Emulator.currentScreen().commandAction(CommandManager.cmdSelect, form);
        assertTrue(Emulator.currentScreen() instanceof SettingsMenuScreen);

        Settings reread = Emulator.reread();
        assertEquals("petrov", reread.getString(1));
        assertEquals("12345", reread.getString(2));
        assertEquals("127.0.0.1:7001,127.0.0.1:7002", reread.getString(3));

        form = openConnectionEditor();
        ((TextField) form.get(0)).setString("");
        Screen editor = Emulator.currentScreen();
        Field connect = SettingsScreen.class.getDeclaredField("connectCommand");
        connect.setAccessible(true);
        editor.commandAction((Command) connect.get(editor), form);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.text(MenuCanvas.current).indexOf("Не задан логин/пароль") >= 0;
            }
        });
    }
}
