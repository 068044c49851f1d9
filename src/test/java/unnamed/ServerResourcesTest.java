package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 1 of the server screens: after log-on the server's configuration (command 1) is applied and
 * its resources (command 15: texts, labels, an image) are shown and kept in the record store "rc",
 * so the settings menu still lists the server's items after a restart with the server down.
 */
public class ServerResourcesTest {

    static final String[] SERVER_ITEMS = {"Соединение", "Интерфейс", "Звук", "Цвета: день", "Цвета: ночь", "Прочее", "Сброс настроек"};

    /** Logs on to a stand-in playing resources.txt and waits for the start menu it sends back. */
    static StandIn logOnForResources() throws Exception {
        StandIn server = new StandIn(StandIn.read("stubs/scenarios/resources.txt")).start();
        Emulator.start();
        Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
        Emulator.pressAction(Canvas.FIRE);
        server.waitForLog("<- cmd 5 ");
        // Command 32 state 2 shows the start menu and its message in an alert for 5 s.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return FenmeTorMidlet.display.getCurrent() instanceof javax.microedition.lcdui.Alert;
            }
        });
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof MenuScreen && FenmeTorMidlet.display.getCurrent() == MenuCanvas.getCanvas();
            }
        });
        return server;
    }

    /** From the start menu: its second item, "Настройки" (down from the first, unless already there). */
    static String openSettingsMenu(boolean down) throws Exception {
        if (down) Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof SettingsMenuScreen;
            }
        });
        return Emulator.text(MenuCanvas.current);
    }

    @Test
    public void resourcesAndConfigurationArriveAndSurviveARestart() throws Exception {
        StandIn server = logOnForResources();
        try {
            // Command 1: the dispatcher's number and the session flag turn code -6 into a call.
            assertEquals("+79001234567", FenmeTorMidlet.getInstance().getDispatcherPhone());
            assertTrue(FenmeTorMidlet.getInstance().isDispatcherCallAllowed());
            // Command 15: a command label (text 9000 + code) and the check-box image.
            assertEquals("Позвонить", CommandManager.getCommand((byte) -6).getLabel());
            String menu = openSettingsMenu(true);
            for (int i = 0; i < SERVER_ITEMS.length; i++) {
                assertTrue(menu, menu.indexOf(SERVER_ITEMS[i] + "\n") >= 0);
            }
        } finally {
            server.stop();
        }

        // A restart with the server down: the resources are read again from the record store "rc".
        Field loaded = ResourceStore.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        Field cache = ResourceStore.class.getDeclaredField("cache");
        cache.setAccessible(true);
        loaded.set(null, Boolean.FALSE);
        cache.set(null, null);
        Emulator.press(-7);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof MenuScreen;
            }
        });
        String menu = openSettingsMenu(false);
        for (int i = 0; i < SERVER_ITEMS.length; i++) {
            assertTrue(menu, menu.indexOf(SERVER_ITEMS[i] + "\n") >= 0);
        }
        assertEquals("Вернуть все настройки к начальным?", ResourceStore.getString((short) 135));
        MediaResource checkBox = ResourceStore.getData((short) 20003);
        assertEquals(16, checkBox.image.getWidth());
        assertEquals(8, checkBox.image.getHeight());
    }
}
