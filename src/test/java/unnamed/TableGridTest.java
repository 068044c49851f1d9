package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A table grid (command 20) keeps its view within its cells: a drag on a grid whose rows all fit,
 * a grid opened on its last cell, and one cell a row (key 6) on the last cell.
 */
public class TableGridTest {

    /** Waits for a table grid other than the one shown before. */
    private static Screen nextGrid(final Screen shown) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.currentScreen() instanceof ItemScreen && Emulator.currentScreen() != shown;
            }
        });
        Thread.sleep(500);
        return Emulator.currentScreen();
    }

    @Test
    public void gridKeepsItsViewWithinItsCells() throws Exception {
        // Three cells in two rows of ten visible rows; each cell sent brings 25 cells, the last chosen.
        StandIn server = ServerStateTest.logOn("on login\n send 1\n send 15\n field 0 byte 0 byte 0 short 9010 str Выбрать\n"
                + " send 20\n field 1 str Тарифы\n field 6 short 300\n field 2 byte 10\n"
                + " field 5 int 1 int 1 int 0 int 0 ustr Город short 0\n field 5 int 2 int 2 int 0 int 0 ustr Межгород short 0\n"
                + " field 5 int 3 int 3 int 0 int 0 ustr Область short 0\n"
                + "on 65\n send 20\n field 1 str Тарифы\n field 6 short 300\n field 2 byte 10\n field 7 int 25\n"
                + " field 5 int 1 int 1 int 0 int 0 ustr Т1 short 0\n field 5 int 2 int 2 int 0 int 0 ustr Т2 short 0\n field 5 int 3 int 3 int 0 int 0 ustr Т3 short 0\n field 5 int 4 int 4 int 0 int 0 ustr Т4 short 0\n field 5 int 5 int 5 int 0 int 0 ustr Т5 short 0\n field 5 int 6 int 6 int 0 int 0 ustr Т6 short 0\n field 5 int 7 int 7 int 0 int 0 ustr Т7 short 0\n field 5 int 8 int 8 int 0 int 0 ustr Т8 short 0\n field 5 int 9 int 9 int 0 int 0 ustr Т9 short 0\n field 5 int 10 int 10 int 0 int 0 ustr Т10 short 0\n field 5 int 11 int 11 int 0 int 0 ustr Т11 short 0\n field 5 int 12 int 12 int 0 int 0 ustr Т12 short 0\n field 5 int 13 int 13 int 0 int 0 ustr Т13 short 0\n field 5 int 14 int 14 int 0 int 0 ustr Т14 short 0\n field 5 int 15 int 15 int 0 int 0 ustr Т15 short 0\n field 5 int 16 int 16 int 0 int 0 ustr Т16 short 0\n field 5 int 17 int 17 int 0 int 0 ustr Т17 short 0\n field 5 int 18 int 18 int 0 int 0 ustr Т18 short 0\n field 5 int 19 int 19 int 0 int 0 ustr Т19 short 0\n field 5 int 20 int 20 int 0 int 0 ustr Т20 short 0\n field 5 int 21 int 21 int 0 int 0 ustr Т21 short 0\n field 5 int 22 int 22 int 0 int 0 ustr Т22 short 0\n field 5 int 23 int 23 int 0 int 0 ustr Т23 short 0\n field 5 int 24 int 24 int 0 int 0 ustr Т24 short 0\n field 5 int 25 int 25 int 0 int 0 ustr Т25 short 0\n");
        try {
            Screen grid = nextGrid(null);
            // A long drag upwards leaves the grid where it is.
            FullScreenCanvas canvas = (FullScreenCanvas) MenuCanvas.getCanvas();
            canvas.pointerPressed(10, 100);
            canvas.pointerDragged(10, -1000);
            assertEquals(0, MenuCanvas.current.topIndex);
            Emulator.pressAction(Canvas.FIRE);
            ServerStateTest.received(server, 65, 1);
            // From the last cell, the next cell is the first.
            grid = nextGrid(grid);
            Emulator.pressAction(Canvas.RIGHT);
            Emulator.pressAction(Canvas.FIRE);
            String first = ServerStateTest.received(server, 65, 2);
            assertTrue(first, first.indexOf("tag 2 len 4: hex 00000001 ") > 0);
            // So it is after key 6 makes it one cell a row.
            nextGrid(grid);
            Emulator.pressButton("6");
            Emulator.pressAction(Canvas.RIGHT);
            Emulator.pressAction(Canvas.FIRE);
            first = ServerStateTest.received(server, 65, 3);
            assertTrue(first, first.indexOf("tag 2 len 4: hex 00000001 ") > 0);
        } finally {
            server.stop();
        }
    }
}
