package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.SplashCanvas;

import java.lang.reflect.Field;

import org.junit.Test;

/** The start: splash, then the local start menu. */
public class StartTest {

    @Test
    public void startShowsTheStartMenu() throws Exception {
        Emulator.start();
        Field progress = SplashCanvas.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(100, progress.getInt(null));
        assertEquals(2, FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getType());
        assertTrue(Emulator.currentScreen() instanceof MenuScreen);
        assertTrue(Emulator.text(MenuCanvas.current).startsWith("Подключиться\nНастройки\nО программе\nВыйти\n"));
    }

}
