/*
 * Holds the off and on mode values, 0 and 1, as static fields.
 */
package unnamed;

public final class ModeConstants {
	
    public static byte modeOff = 0;
    public static byte modeOn = 1;
}
