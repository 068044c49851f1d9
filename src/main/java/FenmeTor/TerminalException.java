/*
 * Error type carrying a resource-string code and subcode, plus two flags: reportable decides
 * whether handle resets the request queue, and notify whether it shows a popup. handle runs under
 * the midlet's stateLock. Codes 213 and 216 become a MessageScreen on a state. Other codes, and
 * those two when their screen fails, either reset the queue and put "#code.subcode" on the start
 * state's indicator, or pause the queue and show a popup.
 */
package FenmeTor;

import unnamed.MessagePopup;
import unnamed.MessageScreen;
import unnamed.RequestQueue;
import unnamed.ResourceStore;

public final class TerminalException
extends Exception {

    private boolean reportable;
    private boolean notify;
    private int code;
    private int subcode;

    public final void clearNotify(boolean notify) {
        this.notify = false;
    }

    public final int getCode() {
        return this.code;
    }

    public TerminalException(int code, int subcode) {
        // The message is resource string number code.
        super(ResourceStore.getString((short)code));
        this.code = code;
        this.subcode = subcode;
        this.reportable = true;
        this.notify = true;
    }

    public TerminalException(String detail) {
        // Code and subcode -1 match no case, so a reportable handle shows "#-1.-1" unless the
        // queue is paused.
        super(detail);
        this.code = -1;
        this.subcode = -1;
        this.reportable = true;
        this.notify = true;
    }

    public TerminalException(int code, int subcode, boolean severe) {
        // The arguments are not stored: code becomes 215 with resource string 215, and both flags
        // are false. handle then leaves the queue alone and shows nothing.
        super(ResourceStore.getString((short)215));
        this.code = 215;
        this.subcode = 0;
        this.reportable = false;
        this.notify = false;
    }

    public final boolean isReportable() {
        return this.reportable;
    }

    public final void clearReportable(boolean reportable) {
        this.reportable = false;
    }

    public static void handle(TerminalException exception) {
        synchronized (FenmeTorMidlet.getInstance().stateLock) {
            switch (exception.getCode()) {
            case 213: {
                try {
                    // 213 sets the current state again and lays a MessageScreen over it. If that
                    // throws, break leads to the general path, where 213 counts as a popup code.
                    FenmeTorMidlet.getInstance().setCurrentState(FenmeTorMidlet.instance.getStateManager().getCurrentState());
                    FenmeTorMidlet.getInstance().getStateManager().getCurrentState().setScreen(new MessageScreen(
                            FenmeTorMidlet.instance.getStateManager().getCurrentState(),
                            ResourceStore.getString((short)165), exception.getMessage()));
                    return;
                }
                catch (Exception exception2) {
                    break;
                }
            }
            case 216: {
                try {
                    // 216 switches to the default state first, so the message appears there.
                    FenmeTorMidlet.getInstance().setCurrentState(FenmeTorMidlet.getInstance().getDefaultState());
                    FenmeTorMidlet.getInstance().getStateManager().getCurrentState().setScreen(new MessageScreen(
                            FenmeTorMidlet.getInstance().getStateManager().getCurrentState(),
                            ResourceStore.getString((short)165), exception.getMessage()));
                    return;
                }
                catch (Exception exception2) {
                    break;
                }
            }
            default:
                break;
            }
            if (exception.reportable) {
                // The queue is gated and its worker paused. The paused flag read beforehand is
                // written back, so the test below sees the state from before this error.
                RequestQueue.gateMain(0);
                boolean paused = RequestQueue.isPaused();
                RequestQueue.pauseWorker();
                RequestQueue.setPaused(paused);
                RequestQueue.reset();
                FenmeTorMidlet.getInstance().getStartState().getIndicator().setAlert(true);
                // The connecting screen of the new session shows "#code.subcode", e.g. "#100.3",
                // without a message box. The listed codes also rotate the queue items.
                if (showsErrorCode(exception) && !RequestQueue.isPaused()) {
                    FenmeTorMidlet.getInstance().getStartState().getIndicator().setNumber(new StringBuffer().append(exception.code).append('.').append(exception.subcode).toString());
                    switch (exception.getCode()) {
                    case 100: 
                    case 113: 
                    case 114: 
                    case 118: 
                    case 121: {
                        RequestQueue.rotateServers();
                    }
                    }
                    return;
                }
                // Otherwise the queue stays paused and, if notify is set, a popup appears; popup
                // failures are swallowed.
                RequestQueue.setPaused(true);
                try {
                    if (exception.notify) {
                        MessagePopup.showMessage(ResourceStore.getString((short)165), exception.getMessage(), true);
                    }
                }
                catch (Exception exception3) {}
                return;
            }
            // Non-reportable exceptions leave the queue untouched and only pop up a message when
            // notify is set.
            if (exception.notify) {
                MessagePopup.showMessage(ResourceStore.getString((short)165), exception.getMessage(), true);
            }
        }
    }

    // These codes are shown as a message instead of a numeric error code.
    private static boolean showsErrorCode(TerminalException exception) {
        switch (exception.getCode()) {
        case 208: 
        case 209: 
        case 210: 
        case 211: 
        case 212: 
        case 213: 
        case 214: 
        case 218: 
        case 127: 
        case 122: {
            return false;
        }
        }
        return true;
    }
}
