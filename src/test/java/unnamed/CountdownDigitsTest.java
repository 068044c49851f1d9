package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A countdown list's timer, drawn in segment digits, stays within the middle of its row. */
public class CountdownDigitsTest {

    @Test
    public void timerIsNotPushedRightByItsColons() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n"
                + " send 32\n  field 255 byte 0\n  field 0 int 22\n  field 3 str Ожидание\n"
                + "  field 7 byte 1 ustr Бесплатное long 600000 ustr \"\" byte 0 byte 1 byte 0\n").start();
        try {
            ServerFormTest.logOn(server);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.currentScreen() instanceof CountdownScreen && Emulator.text(MenuCanvas.current).indexOf("0:0") >= 0;
                }
            });
            FullScreenCanvas canvas = (FullScreenCanvas) MenuCanvas.getCanvas();
            int w = canvas.getWidth(), h = canvas.getHeight();
            Image shot = Image.createImage(w, h);
            canvas.paint(shot.getGraphics());
            int[] rgb = new int[w * h];
            shot.getRGB(rgb, 0, w, 0, 0, w, h);
            // The dark strokes of "0:09:59" below the title; the caption's rows start at the left edge.
            int left = w, right = 0;
            for (int y = MenuCanvas.current.getTitleBarHeight(); y < h; y++) {
                int first = -1, last = -1;
                for (int x = 0; x < w; x++) {
                    int p = rgb[y * w + x];
                    if (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF) < 200) {
                        if (first < 0) first = x;
                        last = x;
                    }
                }
                if (first > 8) {
                    left = Math.min(left, first);
                    right = Math.max(right, last);
                }
            }
            // No nearer the right edge than the left.
            assertTrue(left + ".." + right + " of " + w, right > w / 2 && w - right >= left);
        } finally {
            server.stop();
        }
    }
}
