package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CountdownState extends ScreenState {
	public CountdownState(String title, Vector rows, Vector startRecords, Vector endRecords,
									Hashtable bindings) {
		super();
		// The rootScreen cast in onHide holds because a CountdownScreen is always set here.
		this.type = 0x16;
		this.rootScreen = new CountdownScreen(this, title, rows, startRecords,
										 endRecords, bindings);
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

	public final void onEnter(ScreenState from) {
		super.onEnter(from);
	}

}
