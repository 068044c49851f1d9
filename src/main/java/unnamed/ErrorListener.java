package unnamed;

import FenmeTor.GameException;

/**
 * Callback that receives a GameException raised by the connection code.
 */
public interface ErrorListener {
	void onError(GameException ex);
}
