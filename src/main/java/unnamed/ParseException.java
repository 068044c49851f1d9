/*
 * Checked exception, built with or without a message.
 */
package unnamed;

public final class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
	
	public ParseException() {
		super();
	}
}
