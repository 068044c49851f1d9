package unnamed;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class HostedScreen extends Screen implements Runnable {
    public ScreenState host;
    protected ScreenHandler callback;
    /** What show put on the display, until the display has taken it. */
    private Displayable showing;

    public HostedScreen(ScreenState owner) {
        this.host = owner;
    }

    /**
     * closed is set once the screen is closed. A second call returns early, so the callback runs at most once
     * and the screen is removed once.
     */
    protected void close() {
        if (this.closed) {
            return;
        }
        if (this.callback != null) {
            this.callback.handle(this);
            this.callback = null;
        }
        this.host.removeScreen(this);
        super.closed = true;
    }

    public final void requestClose() {
        close();
    }

    /**
     * Puts d on the display unless it is there or on its way: MicroEmulator hides a displayable
     * that is put on the display twice in a row, and a form so hidden takes no keys.
     */
    protected final void show(Displayable d) {
        if (this.showing != d && FenmeTorMidlet.display.getCurrent() != d) {
            this.showing = d;
            FenmeTorMidlet.display.setCurrent(d);
            FenmeTorMidlet.display.callSerially(this);
        }
    }

    /** Runs on the display's event thread once it has shown what show put there. */
    public final void run() {
        this.showing = null;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (isDebug()) {
            return;
        }
        if (FenmeTor.CommandManager.isMainCommand(command)) {
            FenmeTor.CommandManager.executeCommand(this, command);
            return;
        }
        // Back, cancel and exit are handled here; every other command goes to the superclass.
        if (command != FenmeTor.CommandManager.cmdHelp && command != FenmeTor.CommandManager.cmdCancel
                && command != FenmeTor.CommandManager.cmdRetry) {
            super.commandAction(command, displayable);
        } else {
            try {
                // The root screen of a host not of type 2 hands the request on; others close.
                if (this.host.getRootScreen() == this && this.host.getType() != 2) {
                    if (this instanceof FenmeTor.StateProvider) {
                        ActionDispatcher.enqueueSafe(new ActionRequest((byte) -2, ((FenmeTor.StateProvider) this).getState()));
                    } else {
                        ActionDispatcher.enqueueSafe(new ActionRequest((byte) -2, 0));
                    }
                } else {
                    this.close();
                }
            } catch (Exception error) {
                return;
            }
        }
    }

    /** Hook; does nothing by default. */
    public void onLeave(Screen leaving) {
    }

    public final void setCallback(ScreenHandler h) {
        this.callback = h;
    }


    protected boolean load() {
        return false;
    }

    /** Hook; does nothing by default. */
    public void onEnter(Screen previous) {
    }

    /**
     * Returns true when the code is a text input code, or when the command's label
     * matches one of the known labels for this kind of host.
     */
    protected final boolean isSpecialCommand(byte commandType, Command command) {
        // Code 0 is never checked as a text input code.
        if (commandType != 0 && FenmeTor.CommandManager.isTextInputCode(commandType)) {
            return true;
        }
        // A null command or a blank label never matches.
        if (command == null || TextUtil.isBlank(command.getLabel())) {
            return false;
        }
        String label = command.getLabel();
        // Hosts of type OrderState compare against six resource strings, ignoring case. Every
        // other host compares against one.
        if (this.host instanceof OrderState) {
            if (label.equalsIgnoreCase(ResourceStore.getString((short) 9031)) || label.equalsIgnoreCase(ResourceStore.getString((short) 9016)) || label.equalsIgnoreCase(ResourceStore.getString((short) 9007)) || label.equalsIgnoreCase(ResourceStore.getString((short) 9017)) || label.equalsIgnoreCase(ResourceStore.getString((short) 9013)) || label.equalsIgnoreCase(ResourceStore.getString((short) 9018))) {
                return true;
            }
            return false;
        }
        return label.equalsIgnoreCase(ResourceStore.getString((short) 193));
    }
}
