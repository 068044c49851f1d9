package unnamed;

/**
 * Last good GPS position. Listens to GpsReceiver; a fix with both coordinates set marks the
 * fix as present (RequestQueue.setGpsFix, the "G" mark) and is kept until tickTimeout (timer type
 * 17) finds no fix for TIMEOUT ms, or no receiver running (TrackingControl.idle), which clears it.
 */
public final class LocationTracker implements PositionListener {
    // A receiver sends a fix every second; ten seconds without one means the source is gone.
    private static final long TIMEOUT = 10000L;
    private static LocationTracker instance;
    private double latitude;
    private double longitude;
    private long fixTime;

    private LocationTracker() {
        GpsReceiver.getInstance().addListener(this);
    }

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public final synchronized double getLatitude() {
        return latitude;
    }

    public final synchronized double getLongitude() {
        return longitude;
    }

    public final void onPosition(GpsFix data) {
        if (data.isInvalid()) {
            return;
        }
        synchronized (this) {
            latitude = data.latitude.doubleValue();
            longitude = data.longitude.doubleValue();
            fixTime = System.currentTimeMillis();
        }
        RequestQueue.setGpsFix(true);
    }

    public static void tickTimeout() {
        LocationTracker tracker = getInstance();
        synchronized (tracker) {
            if (tracker.fixTime == 0 || !TrackingControl.idle && System.currentTimeMillis() - tracker.fixTime <= TIMEOUT) {
                return;
            }
            tracker.fixTime = 0;
            tracker.latitude = 0;
            tracker.longitude = 0;
        }
        RequestQueue.setGpsFix(false);
    }
}
