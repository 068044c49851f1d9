/*
 * Wraps a SearchScreen as a modal screen state of type 23. Every constructor argument goes
 * straight to the screen, which then serves as the root screen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SearchState extends ScreenState implements ModalState {

	public SearchState(int objectId, int backlightTimer, String headerText, String bottomButton, int maxCount, String customItem, String bottomLabel, Vector topItems, byte kind, Vector bottomItems, Hashtable props, short listener, int packetType, short songId, int volume) {
		this.type = 23;
		searchScreen = new SearchScreen(this, objectId, backlightTimer, headerText, bottomButton, maxCount, customItem, bottomLabel, topItems, kind, bottomItems, props, listener, packetType, songId, volume);
	}
	
	private SearchScreen searchScreen; 

	/**
	 * Returns the kind value given to the constructor, as stored on the screen.
	 */
	public final int getCount() {
		return searchScreen.kind;
	}

	/**
	 * Nothing to build here; the screen is created in the constructor.
	 */
	protected final void build() {		
	}

	public final Screen getRootScreen() {
		return searchScreen;
	}
}
