/*
 * Lets the user type a free-text chat message on one shared Form and send it. getInstance builds
 * the form once with a text field and two commands, and onEnter puts that form on the display.
 * commandAction then sends the text, clears it, or defers to HostedScreen. Sending does not clear
 * the field; showOrHide reports the outcome and clears the field only on success.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Singleton form with one free-text field; its text is sent as a type 71 packet.
 */
public final class ChatInputForm extends HostedScreen {
    private static ChatInputForm instance;
    private Form form = new Form(ResourceStore.getString((short) 304));
    /**
     * The field takes up to 9999 characters of any kind.
     */
    private TextField input = new TextField(null, null, 9999, TextField.ANY);

    private ChatInputForm(ScreenState parent) {
        super(null);
        this.form.append(this.input);
        this.form.addCommand(CommandManager.getCommandById((short) 197));
        this.form.addCommand(CommandManager.getCommandById((short) 189));
        this.form.setCommandListener(this);
    }

    /**
     * Synchronized so that two concurrent first calls still create only one instance; the form and
     * its typed text last between visits.
     */
    public static synchronized ChatInputForm getInstance() {
        if (instance == null) {
            instance = new ChatInputForm(null);
        }
        return instance;
    }

    protected final boolean load() {
        return true;
    }

    public final void onEnter(Screen screen) {
        FenmeTorMidlet.display.setCurrent(this.form);
    }

    public final void commandAction(Command command, Displayable item) {
        // In debug mode every command is ignored.
        if (Screen.isDebug()) {
            return;
        }
        try {
            if (command == CommandManager.cmdMenu) {
                // Blank text is refused with a notice, so no empty packet is sent.
                if (TextUtil.isBlank(this.input.getString())) {
                    FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short) 309));
                    return;
                }
                ActionDispatcher.enqueueDirect(new ChatTextPacket((byte) 71, this.input.getString()));
                return;
            }
            if (command == CommandManager.cmdCancel) {
                clearInput();
                FenmeTorMidlet.clearPanel();
                return;
            }
            super.commandAction(command, item);
        } catch (Exception e) {
            ErrorLog.reportError("Не могу выполнить действие", e);
        }
    }

    private void clearInput() {
        this.input.setString("");
    }

    /**
     * true clears the field and shows the sent notice. false shows the not-sent notice without clearing.
     */
    public static void showOrHide(boolean clear) {
        FenmeTorMidlet.clearPanel();
        if (clear) {
            getInstance().clearInput();
            FenmeTorMidlet.showChatSent();
            return;
        }
        FenmeTorMidlet.showChatNotSent();
    }
}
