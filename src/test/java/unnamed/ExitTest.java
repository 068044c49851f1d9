package unnamed;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start menu's exit item ends the program. */
public class ExitTest {

    @Test
    public void exitItemEndsTheProgram() throws Exception {
        final FenmeTorMidlet midlet = Emulator.start();
        for (int i = 0; i < 3; i++) Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
