package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The settings items that need the server's session resource: day and night colour themes
 * (settings 85 and 86) and "reset to defaults" with its question; the values are read back from the
 * record store "maximataxi" by a new Settings.
 */
public class ColourThemeTest {

    private static void waitForScreen(final Class type) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(Emulator.currentScreen());
            }
        });
    }

    private static void down(int times) throws Exception {
        for (int i = 0; i < times; i++) Emulator.pressAction(Canvas.DOWN);
    }

    @Test
    public void themesAreChosenAndResetToDefaults() throws Exception {
        StandIn server = ServerResourcesTest.logOnForResources();
        try {
            ServerResourcesTest.openSettingsMenu(true);

            // "Цвета: день" (4th item): the 4th theme, chosen with the left soft key.
            down(3);
            Emulator.pressAction(Canvas.FIRE);
            waitForScreen(OptionsScreen.class);
            String themes = Emulator.text(MenuCanvas.current);
            assertTrue(themes, themes.startsWith("Классика\nНочь\nМоре\nЛес\n"));
            down(3);
            Emulator.press(-6);
            waitForScreen(SettingsMenuScreen.class);
            assertEquals(3, Emulator.reread().getInt(85));

            // "Цвета: ночь" (next item): the 6th theme; opened again it is preselected, and the
            // right soft key (back) leaves it unchanged.
            down(1);
            Emulator.pressAction(Canvas.FIRE);
            waitForScreen(OptionsScreen.class);
            down(5);
            Emulator.press(-6);
            waitForScreen(SettingsMenuScreen.class);
            Emulator.pressAction(Canvas.FIRE);
            waitForScreen(OptionsScreen.class);
            assertEquals(5, ((TextList) MenuCanvas.current).getSelectedGroup());
            down(1);
            Emulator.press(-7);
            waitForScreen(SettingsMenuScreen.class);
            Settings saved = Emulator.reread();
            assertEquals(3, saved.getInt(85));
            assertEquals(5, saved.getInt(86));

            // "Сброс настроек" (last item) asks first: "Нет" keeps the themes, "Да" resets them.
            down(2);
            Emulator.pressAction(Canvas.FIRE);
            waitForScreen(ConfirmDialog.class);
            assertEquals("Вернуть все настройки к\nначальным?\n", Emulator.text(MenuCanvas.current));
            Emulator.press(-7);
            waitForScreen(SettingsMenuScreen.class);
            assertEquals(5, Emulator.reread().getInt(86));
            Emulator.pressAction(Canvas.FIRE);
            waitForScreen(ConfirmDialog.class);
            Emulator.press(-6);
            waitForScreen(SettingsMenuScreen.class);
            saved = Emulator.reread();
            assertEquals(0, saved.getInt(85));
            assertEquals(0, saved.getInt(86));
            String menu = Emulator.text(MenuCanvas.current);
            // The menu is built again once, not twice.
            assertEquals(menu, menu.indexOf("Сброс настроек"), menu.lastIndexOf("Сброс настроек"));
            assertTrue(menu, menu.indexOf("Прочее\nСброс настроек\n") >= 0);
        } finally {
            server.stop();
        }
    }
}
