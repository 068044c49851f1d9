package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageState {
	public Image normalImage, pressedImage, disabledImage;
	public String name;
	public int offsetY, offsetX;

	public int flags = 0;

	ImageState() {
		
	}

	/**
	 * Puts the object back in its constructed state so it can be reused.
	 */
	public final void reset() {
		normalImage = pressedImage = disabledImage = null;
		name = null;
		offsetX = offsetY = 0;
		flags = 0;
	}	
}
