package FenmeTor;

import java.util.TimerTask;

/**
 * Timer task whose every run simply calls CommandManager.closeTimedOutWait().
 */
final class WaitTimeoutTask
extends TimerTask {

    public final void run() {
        CommandManager.closeTimedOutWait();
    }
}
