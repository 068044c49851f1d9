package unnamed;

/**
 * Marks packets whose send failures go to ErrorLog instead of notice 296.
 */
public interface FormPacket {
}
