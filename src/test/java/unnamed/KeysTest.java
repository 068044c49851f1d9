package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Keys on the list screens: moving within bounds, the soft keys, '0' for full screen. */
public class KeysTest {

    @Test
    public void keysMoveSelectToggleFullScreen() throws Exception {
        Emulator.start();
        TextList menu = (TextList) MenuCanvas.current;
        Emulator.pressAction(Canvas.UP);
        assertEquals(0, menu.getSelected());
        for (int i = 0; i < 5; i++) Emulator.pressAction(Canvas.DOWN);
        assertEquals(menu.itemCount() - 1, menu.getSelected());
        Emulator.pressAction(Canvas.UP);
        assertEquals(4, menu.getSelectedGroup());

        Canvas canvas = MenuCanvas.getCanvas();
        int height = canvas.getHeight();
        Emulator.press('0');
        assertTrue(canvas.getHeight() < height);
        Emulator.press('0');
        assertEquals(height, canvas.getHeight());

        // The left soft key carries the start menu's select command.
        Emulator.press(-6);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof AboutScreen;
            }
        });
        // On About it is back.
        Emulator.press(-6);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof MenuScreen;
            }
        });
    }
}
