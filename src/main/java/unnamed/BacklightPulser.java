package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

final class BacklightPulser extends Thread {
    private Ticker task;

    BacklightPulser(Ticker task) {
        this.task = task;
    }

    /**
     * Steps the level up to task.id times, 2 seconds apart. It stops early when Ticker stops or
     * StartState is current. For example, an id of 3 lasts up to about 6 s. The initial level is
     * always restored and the task is cancelled, even on error.
     */
    public final void run() {
        int initial = Settings.getInstance().getInt(FenmeTorMidlet.getInstance().getThemeKey());

        try {
            try {
                int level = initial;

                for (int step = 0; step < this.task.id; ++step) {
                    if (!Ticker.running) {
                        break;
                    }

                    if (FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof StartState) {
                        break;
                    }

                    // Each step starts from the previous step's result.
                    int nextLevel = CommandManager.getFlag(level);
                    CommandManager.applyThemeTo(MenuCanvas.current, true, nextLevel, true);

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                    }

                    level = nextLevel;
                }

                return;
            } finally {
                CommandManager.applyThemeTo(MenuCanvas.current, true, initial, true);
            }
        } catch (Exception e) {
            ErrorLog.reportError("Ошибка при изменении подсветки экрана", e);
        } finally {
            this.task.cancel();
        }

    }
}
