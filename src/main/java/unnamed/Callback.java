package unnamed;

/**
 * Told of each new GPS position.
 */
public interface Callback {

    void onCallback(GpsFix position);
}
