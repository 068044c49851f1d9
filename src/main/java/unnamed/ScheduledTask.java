/*
 * A java.util.TimerTask whose run either performs one fixed action chosen by type or, in worker
 * mode, hands the RequestTask to ActionDispatcher on every tick. Worker mode ends itself by
 * cancelling and reporting progress 1 once the worker is done.
 */
package unnamed;

import FenmeTor.CommandHandler;
import FenmeTor.FenmeTorMidlet;

import java.util.TimerTask;

/**
 * A timer action in one of two modes. A type code runs one fixed action per tick. The RequestTask
 * constructor leaves type at -1, and each tick then queues an ActionTask until the task reports
 * done.
 */
public final class ScheduledTask extends TimerTask {

    /**
     * -1 selects worker mode; only the RequestTask constructor keeps this value.
     */
    private int type = -1;

    private RequestTask worker;

    /**
     * Used by types 8, 11 and 18 only. The one-argument constructor leaves it null, and the
     * resulting NullPointerException is caught and logged.
     */
    private CommandHandler callback;

    public ScheduledTask(RequestTask worker) {
        this.worker = worker;
    }

    public ScheduledTask(int type, CommandHandler callback) {
        this.type = type;
        this.callback = callback;
    }

    public ScheduledTask(int type) {
        this.type = type;
    }

    private boolean done = false;

    public final boolean cancel() {
        return super.cancel();
    }

    public final void run() {
        if (type != -1) {
            // Every Exception from an action is caught and logged with the type, so it never
            // escapes run into the Timer thread.
            try {
                // Codes without a case, such as 6, do nothing on their tick.
                switch (type) {
                    case (4):
                    {
                        FenmeTorMidlet.getInstance().getStateManager().resumeScreens();
                    }
                    break;
                    case (5):

                        RequestQueue.sendKeepAlive();
                        break;
                    case (7):

                        RequestQueue.abort();
                        break;
                    case (8):

                        callback.onCommand(8);
                        break;
                    case (11):

                        callback.onCommand(11);
                        break;
                    case (13):

                        TrackingControl.refresh();
                        break;
                    case (15):

                        if (FenmeTorMidlet.platform != null) {
                            FenmeTorMidlet.updateBacklight();
                            FenmeTorMidlet.updateDayNightTheme();
                        }
                        break;
                    case (16):
                    {
                        if (FenmeTorMidlet.getInstance() != null && FenmeTorMidlet.getInstance().getEngine() != null) {
                            FenmeTorMidlet.getInstance().getEngine().processScreens();
                        }
                    }
                    break;
                    case (17):

                        LocationTracker.tickTimeout();
                        break;
                    case (18):

                        callback.onCommand(18);
                        break;
                    case (19):

                        if (OrderStore.getInstance().isStale()) {
                            OrderStore.getInstance().startSync();
                        }
                        break;
                } // END SWITCH
            } catch (Exception ex) {
                ErrorLog.reportError("Ошибка при работе таймера (" + type + ")", ex);
            }

            return;
        }

        // The ActionTask is queued before the done check, so the tick on which the worker is found
        // done still queues one more.
        ActionDispatcher.enqueue(new ActionTask(worker));

        if (worker.isDone()) {
            cancel();
            worker.onProgress(1);
        }
    }

}
