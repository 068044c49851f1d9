/*
 * ByteValue code plus an int argument read by timer actions.
 */
package unnamed;

public final class ValueAction extends ByteValue {
    
    public int argument;

    public ValueAction(byte code, int argument) {
        super(code);
        this.argument = argument;
    }
}
