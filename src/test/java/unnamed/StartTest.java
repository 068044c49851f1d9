package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void probe() throws Exception {
        Emulator.start();
        Thread.sleep(1500);
        TextList menu = (TextList) MenuCanvas.current;
        GameCanvas canvas = (GameCanvas) MenuCanvas.getCanvas();
        int down = canvas.getKeyCode(Canvas.DOWN);
        System.out.println("PROBE start sel=" + menu.getSelected() + " count=" + menu.itemCount() + " group=" + menu.getStatusText());
        canvas.keyPressed(down);
        for (int i = 0; i < 12; i++) { Thread.sleep(25); System.out.println("PROBE t=" + (i * 25) + " sel=" + menu.getSelected()); }
        canvas.keyReleased(down);
        Thread.sleep(700);
        System.out.println("PROBE after release sel=" + menu.getSelected());
    }
}
