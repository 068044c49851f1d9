/*
 * Shows a titled message as a popup on the midlet's screen stack. show builds an AlertForm and
 * pushes it onto the engine, and a ScreenException from the push is dropped, in which case nothing
 * is shown.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class AlertForm extends MessagePopup {
    private int slot;

    public AlertForm(ScreenStack screenStack, String title, String message, int slot) {
        super(screenStack, title, message);
        this.slot = slot;
    }

    public final void commandAction(Command command, Displayable displayable) {
        super.commandAction(command, displayable);
    }

    public static void show(String title, String message, int slot) {
        ScreenStack engine = FenmeTorMidlet.getInstance().getEngine();
        AlertForm alertForm = new AlertForm(engine, title, message, slot);
        try {
            engine.pushScreen(alertForm);
        } catch (ScreenException e) {
        }
    }
}
