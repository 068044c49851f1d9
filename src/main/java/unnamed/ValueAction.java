package unnamed;

/**
 * An action code with an int argument, used by ExecutionScreen as a color, a timer index or an
 * action id.
 */
public final class ValueAction extends ByteValue {
    
    public int value2;

    public ValueAction(byte mode, int index) {
        super(mode);
        this.value2 = index;
    }
}
