/*
 * Plays a sound, when boolean 134 is set, and vibrates and flashes, unless the previous call came
 * within five seconds. Every call resets the timestamp, so repeated calls stay silent.
 */
package FenmeTor;

import unnamed.SoundPlayer;

public final class Throttle {

    private static long lastTime = 0L;

    public static void throttle() {
        // Calls closer than five seconds apart only refresh the timestamp.
        if (Math.abs(System.currentTimeMillis() - lastTime) < 5000L) {
            lastTime = System.currentTimeMillis();
            return;
        }
        lastTime = System.currentTimeMillis();
        if (Settings.getInstance().getBoolean(134)) {
            SoundPlayer.play(SoundPlayer.SOUND_1);
        }
        SoundPlayer.vibrateAndFlash();
    }
}
