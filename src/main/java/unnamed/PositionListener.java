package unnamed;

/**
 * Told of each new GPS position.
 */
public interface PositionListener {

    void onPosition(GpsFix position);
}
