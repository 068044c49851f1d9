/*
 * Screen state of type 18 whose root screen is a ListScreen created on first request and reused.
 * configure first resets it with onShow, then shows the caption through showError, sets the
 * subtitle and passes the entries, style, selected ids and labels to setup.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class QuestionState extends ScreenState {
	public QuestionState() {
		type = 18;
	}

	public final Screen getRootScreen() {
		if (rootScreen == null) {
			rootScreen = new ListScreen(this);
		}

		return rootScreen;
	}

	public final void configure(String caption, String text, Vector entries,
											   byte style, Vector selectedIds, Hashtable labels) {
		((ListScreen)getRootScreen()).onShow();
		((ListScreen)getRootScreen()).showError(caption);
		((ListScreen)getRootScreen()).setSubtitle(text);
		((ListScreen)getRootScreen()).setup(entries, style, selectedIds,
											labels);
	}
	protected final void build() {
	}

	public final void onEnter(ScreenState from) {
		super.onEnter(from);
	}
}
