/*
 * Keeps a stack of screens for one state: history lists visited screens with the most recent last,
 * and currentScreen is the one on show. The root screen is pushed lazily the first time goToRoot
 * or refresh runs. setScreen moves a screen to the top and removeScreen pops or drops one. Both
 * tell the new current screen through notifyChange, which does nothing unless the state manager
 * reports this state as current.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Vector;

public abstract class ScreenState {
	protected byte type = 0;
	StateManager stateManager;
	Screen rootScreen;
	Screen currentScreen;
	/**
	 * Holds each screen at most once, since setScreen removes an existing entry before appending
	 * it.
	 */
	private Vector history = new Vector();
	private boolean initialized = false;

	public final byte getType() {
		return type;
	}

	public Screen getRootScreen() {
		return rootScreen;
	}

	public Screen getDefaultScreen() {
		return getRootScreen();
	}

	public final Screen getCurrentScreen() {
		return currentScreen;
	}

	public void onEnter(ScreenState from) {
	}

	// Only the currently active screen set passes the change on to the screen.
	private void notifyChange(Screen screen, Screen previous) {
		if ((stateManager.getCurrentState()==this)) {
		screen.enter(previous);
		}
	}

	public void onPause() {
	}

	public void goToRoot() {
		synchronized (this) {
			pushInitialScreen();
			Screen s = null;
			if ((s = getRootScreen()) != null) {
				notifyChange(s, null);
				currentScreen = getRootScreen();
				// Keeps only the first history entry, which pushInitialScreen set to the root.
				while (history.size() > 1)
					history.removeElementAt(history.size() - 1);
			}
		}
	}

	private final void pushInitialScreen() {
		if (!initialized) {
			currentScreen = getRootScreen();
			history.addElement(currentScreen);
			initialized = true;
		}
	}

	public final void refresh() {
		synchronized (this) {
			pushInitialScreen();
			notifyChange(currentScreen, null);
		}
	}

	public void setScreen(final Screen p_Screen) {
		synchronized (FenmeTorMidlet.getInstance().stateLock) {
			synchronized (this) {
				if (currentScreen == p_Screen) {
					return;
				}

				Screen previous = currentScreen;
				if (currentScreen != null) {
					currentScreen.onLeave(p_Screen);
				}

				currentScreen = p_Screen;


				if (history.contains(p_Screen)) {
					history.removeElement(p_Screen);
				}

				history.addElement(p_Screen);

				notifyChange(currentScreen, previous);
			}
		}
	}

	public void removeScreen(Screen screen) {
		synchronized (FenmeTorMidlet.getInstance().engineLock) {
			synchronized (this) {
				if (currentScreen == screen) {
					// With no earlier screen to fall back to, the state rebuilds itself through
					// build instead of leaving currentScreen empty.
					if (currentScreen == getRootScreen() || history.size() <= 1) {
						build();
					} else {
						// For example, with history [root, A, B] and B removed, currentScreen
						// becomes A.
						if (screen == history.lastElement()) {
							currentScreen = (Screen) history.elementAt(history
									.size() - 2);
						}
						history.removeElement(screen);


						if (screen instanceof HostedScreen) {
							((HostedScreen) screen).requestClose();
						}

						notifyChange(currentScreen, screen);
					}
				} else {
					history.removeElement(screen);
					notifyChange(currentScreen, null);
				}

			}
		}
	}

	public final void closeDialogs() {
		// Stops above index 0 so the root entry is never closed, and walks downward so removals
		// don't shift indexes still to be checked.
		for (int i = history.size() - 1; i > 0; i--) {
			if ((history.elementAt(i) instanceof WaitScreen)) {
				removeScreen((Screen) history.elementAt(i));
			}

		}
	}

	boolean canShow(Vector parts) {
		return true;
	}

	protected void onHide() {
	}

	protected abstract void build();

	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		ScreenState other = (ScreenState) o;
		if (other.type == type) {
			return true;
		}
		return false;
	}

	public final boolean matchesType(byte type, Vector parts) {
		if (type != this.type || !canShow(parts)) {
			return false;
		}

		return true;
	}
	/**
	 * Matches equals, which compares only type.
	 */
	public final int hashCode() {
		return type;
	}
}
