/*
 * Holds one label's state images, text, offset, colour and font style; reset clears them all so
 * the instance can be reused.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemLabel {
	public Image normalImage, pressedImage, disabledImage;
	public String text;
	public int offsetY, color;

	public int fontStyle = 0;

	ItemLabel() {
		
	}

	public final void reset() {
		normalImage = pressedImage = disabledImage = null;
		text = null;
		color = offsetY = 0;
		fontStyle = 0;
	}	
}
