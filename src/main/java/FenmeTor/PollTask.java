package FenmeTor;

import java.util.TimerTask;

import unnamed.ActionDispatcher;

/**
 * Enqueues the default action on each run, but only while CommandManager reports paused.
 */
final class PollTask
extends TimerTask {

    public final void run() {
        if (CommandManager.isPaused()) {
            ActionDispatcher.enqueueDefault();
        }
    }
}
