package unnamed;

import FenmeTor.FenmeTorMidlet;

final class BacklightThread extends Thread {
    private StartupTask owner;

    BacklightThread(StartupTask owner) {
        this.owner = owner;
    }

    /**
     * Runs once and updates the backlight only when the display is busy. The finally block cancels
     * the owner on every path, including the early return and errors.
     */
    public final void run() {
        try {
            if(!FenmeTorMidlet.isBusyDisplay()) {
                return;
            }

            FenmeTorMidlet.updateBacklight();
        } catch (Exception e) {
            ErrorLog.reportError("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0438 \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0438 \u044d\u043a\u0440\u0430\u043d\u0430", e);
        } finally {
            this.owner.cancel();
        }

    }
}
