package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** About, from the start menu: version, optional APIs, phone, audio formats, memory. */
public class AboutTest {

    @Test
    public void aboutShowsVersionPhoneAndMemory() throws Exception {
        Emulator.start();
        Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof AboutScreen;
            }
        });
        String about = Emulator.text(MenuCanvas.current);
        assertTrue(about, about.indexOf("Версия:1.34.0.5") >= 0);
        assertTrue(about, about.indexOf("MicroEmulator") >= 0);
        assertTrue(about, about.indexOf("Свободно: ") >= 0);
    }
}
