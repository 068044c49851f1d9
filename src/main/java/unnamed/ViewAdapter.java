package unnamed;

import FenmeTor.TerminalCanvas;

public final class ViewAdapter extends TerminalCanvas {
	public ViewAdapter(ScreenBase screenBase) {
	}
}
