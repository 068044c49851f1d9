package unnamed;

import FenmeTor.TerminalCanvas;

public final class ConnectingCanvas extends TerminalCanvas {
	public ConnectingCanvas(ScreenState state) {
	}
}
