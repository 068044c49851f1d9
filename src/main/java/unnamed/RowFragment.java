package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * One fragment of a list row: a text in a colour and font style, or an image with optional
 * animation frames. images and frameHolds hold the frames and (frame index, hold count) pairs,
 * framePair the current pair and paintsHeld the paints spent on it.
 */
final class RowFragment {
	String text;
	/** Low 24 bits are the colour, the high byte is the colour class applyColorMask matches. */
	int color;
	/** Font style id for getFontFor: 0 plain, 1 bold, 2 italic. */
	short fontStyle;
	Image[] images;
	byte[] frameHolds;
	int framePair;
	int paintsHeld;
	/** True once the "--:--" marker has been stripped from text. */
	boolean markerStripped;

	final void setColor(int color) {
		this.color = color;
	}

	/**
	 * The image height, or the height of the font of this style in the given MIDP size.
	 */
	final int getHeight(int size) {
		if (images != null) {
			return images[0].getHeight();
		}
		return Font.getFont(Font.FACE_SYSTEM, fontStyle, size).getHeight();
	}

	/**
	 * The image width, or the text width in the font of this style; 0 for no text.
	 */
	final int getWidth(int size) {
		if (images != null) {
			return images[0].getWidth();
		}
		if (text == null) {
			return 0;
		}
		return Font.getFont(Font.FACE_SYSTEM, fontStyle, size).stringWidth(text);
	}
}
