package unnamed;

import FenmeTor.Settings;

/**
 * Keeps the external GPS receiver link up. refresh() (timer type 13) builds the two readers once
 * and, while the GPS taximeter is on (setting 67) and no link is running (idle), opens the source
 * chosen by setting 68 (1 Bluetooth at address setting 8, 2 serial at URL setting 7). A reader
 * that fails sets idle again, so the next refresh retries. A running reader that GPS off or other
 * settings no longer name is stopped (EventRouter.dispatchCurrent), and the next refresh opens
 * the one they name.
 */
public final class TrackingControl {
    public static boolean idle = true;
    private static boolean created = false;
    private static String current;

    public static void refresh() {
        if (!created) {
            created = true;
            new BluetoothReader();
            new CommReader();
        }
        int source = Settings.getInstance().getInt(68);
        String url = Settings.getInstance().getString(source == 2 ? 7 : 8);
        boolean off = Settings.getInstance().getIntOr(67, 0) == 0;
        if (!idle && (off || !(source + " " + url).equals(current))) {
            EventRouter.getInstance().dispatchCurrent();
            idle = true;
            return;
        }
        if (!idle || off) {
            return;
        }
        current = source + " " + url;
        EventRouter.getInstance().setTarget(source, url);
        try {
            idle = false;
            EventRouter.getInstance().dispatch();
        } catch (Exception e) {
            idle = true;
            ErrorLog.logException(e);
        }
    }
}
