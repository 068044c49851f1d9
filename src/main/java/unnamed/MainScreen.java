package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MainScreen extends ScreenBase {
	public MainScreen(String title, Vector slots, Vector recipes, Vector attractions,
									Hashtable settings) {
		super();
		// The rootScreen cast in onHide holds because a CountdownScreen is always set here.
		this.type = 0x16;
		this.rootScreen = new CountdownScreen(this, title, slots, recipes,
										 attractions, settings);
	}

	protected final void build() {
	}
	
	/**
	 * The form is cleared before the base hide runs.
	 */
	protected final void onHide() {
		((CountdownScreen) this.rootScreen).clearAll();
		super.onHide();
	}

	public final void onEnter(ScreenBase from) {
		super.onEnter(from);
	}

}
