package unnamed;

import FenmeTor.Settings;

/**
 * Keeps the external GPS receiver link up. refresh() (timer type 13) builds the two readers once
 * and, while the GPS taximeter is on (setting 67) and no link is running (idle), opens the source
 * chosen by setting 68 (1 Bluetooth at address setting 8, 2 serial at URL setting 7). A reader
 * that fails sets idle again, so the next refresh retries.
 */
public final class TrackingControl {
    public static boolean idle = true;
    private static boolean created = false;

    public static void refresh() {
        if (!created) {
            created = true;
            new BluetoothReader();
            new CommReader();
        }
        if (!idle || Settings.getInstance().getIntOr(67, 0) == 0) {
            return;
        }
        int source = Settings.getInstance().getInt(68);
        EventRouter.getInstance().setTarget(source, Settings.getInstance().getString(source == 2 ? 7 : 8));
        try {
            idle = false;
            EventRouter.getInstance().dispatch();
        } catch (Exception e) {
            idle = true;
            ErrorLog.logException(e);
        }
    }
}
