package unnamed;

import FenmeTor.TerminalException;

/**
 * Callback that receives a TerminalException raised by the connection code.
 */
public interface ErrorListener {
	void onError(TerminalException ex);
}
