package FenmeTor;

import java.util.TimerTask;

/**
 * Timer task whose every run simply calls CommandManager.restoreDialog().
 */
final class WaitTimeoutTask
extends TimerTask {

    public final void run() {
        CommandManager.restoreDialog();
    }
}
