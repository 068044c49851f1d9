/*
 * Task that, when run, hands its stored Alert to the midlet instance's showAlert.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Alert;

public final class AlertTask extends Task {
    private Alert alert;

    public AlertTask(Alert alert) {
        this.alert = alert;
    }

    public final void run() {
        FenmeTorMidlet.getInstance().showAlert(alert);
    }
}
