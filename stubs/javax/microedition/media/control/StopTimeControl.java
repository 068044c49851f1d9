// Stand-in for javax.microedition.media.control.StopTimeControl (JSR-135), which MicroEmulator lacks; it only declares what it is asked (MicroEmulator's players return no such control).
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Sets the media time at which a player stops.
 */
public interface StopTimeControl extends Control {

    void setStopTime(long stopTime);
}
