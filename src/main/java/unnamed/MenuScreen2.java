package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen2 extends ScreenState {
	public MenuScreen2() {
		type = 18;
	}

	/**
	 * Creates the list screen on first request and returns the same one afterwards.
	 */
	public final Screen getRootScreen() {
		if (rootScreen == null) {
			rootScreen = new ListScreen(this);
		}

		return rootScreen;
	}

	/**
	 * Each call resets the list via onShow before applying error, subtitle and entries.
	 */
	public final void configure(String p_Error, String hint, Vector hotkeys,
											   byte header, Vector stations, Hashtable assignedHotkeys) {
		((ListScreen)getRootScreen()).onShow();
		((ListScreen)getRootScreen()).showError(p_Error);
		((ListScreen)getRootScreen()).setSubtitle(hint);
		((ListScreen)getRootScreen()).setup(hotkeys, header, stations,
											assignedHotkeys);
	}
	protected final void build() {
	}

	public final void onEnter(ScreenState from) {
		super.onEnter(from);
	}
}
