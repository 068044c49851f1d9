/*
 * Paints a list row as a check-state icon followed by its text fragments, laid out left to right.
 * The icon tile set loads lazily and is cached, and the row's height and width come from the icon
 * alone. A fragment containing "--:--" loses the marker once, and from then on offsetMinutes is
 * drawn near the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row with a leading icon from the tile set: tile 1 when checked, tile 0 otherwise.
 */
public final class CheckItem extends ListRow {

	public boolean checked;

	private TileSet icons;

	public CheckItem() {
		this(false);
	}

	public CheckItem(boolean checked) {
		this.checked = checked;
	}

	private Image getIcon() {
		try {
			if (icons == null) {
				icons = new TileSet();
				icons.loadTiles((short) 20003, -1, -1, true);
			}

			// Any Throwable from loading or lookup gives null, so paintItems skips the icon and
			// both size methods return 0.
			return icons.getTile(checked ? 1 : 0);
		} catch (Throwable ex) {
			return null;
		}
	}

	protected final void paintItems(int xOffset, int yOffset, int width,
			Graphics g, int selection, MenuCanvas canvas, boolean disabled) {
		int x = xOffset;
		int y = yOffset;

		int items = this.items.size();

		int rowHeight = measureHeight(selection);

		Image icon = getIcon();

		if (icon != null && g != null) {
			g.drawImage(icon, x, y
					+ (rowHeight - icon.getHeight()) / 2, Graphics.LEFT
					| Graphics.TOP);
			x += icon.getWidth();
		}

		for (int i = 0; i < items; i++) {
			RowFragment current = getItem(i);

			// Each fragment is centered on the row height. With a 16-pixel row and a 12-pixel
			// fragment, y is yOffset + 2.
			y = yOffset + (rowHeight
					- current.getHeight(selection)) / 2;

			if (current.text != null && g != null) {

				// The "--:--" placeholder is dropped once and replaced by the offset drawn at the right edge.
				if (current.markerStripped == false) {
					// A marker at index 0 is not matched, so it stays in the text and no offset is
					// drawn.
					if (current.text.indexOf("--:--") > 0) {
						current.markerStripped = true;

						current.text = TextUtil.replaceAll(current.text,
								"--:--", "");
					}
				}

				g.setColor(current.color & 0xFFFFFF);

				g.setFont(canvas.getFontFor(current.fontStyle));

				g.drawString(current.text, x, y, Graphics.LEFT | Graphics.TOP);

				if (current.markerStripped) {
					String offsetText = (offsetMinutes < 0 ? "-" : "")
							+ TextUtil.formatTimeShort(offsetMinutes * 1000
									* 60, true);
					g.setFont(canvas.getFontFor(1));
					int offsetWidth = g.getFont().stringWidth(offsetText);
					// With screen width 240, a scroll bar of 6 and text 30 pixels wide, offsetX =
					// 240 - 9 - 30 = 201.
					int offsetX = MenuCanvas.getScreenWidth()
							- (int) (MenuCanvas.scrollBarWidth * 1.5) - offsetWidth;

					g.drawString(offsetText, offsetX, y
							, Graphics.LEFT
							| Graphics.TOP);

				}

			}

			x += current.getWidth(selection);
		}

	}

	protected final int measureHeight(int itemIndex) {
		if (getIcon() != null) {
			return getIcon().getHeight();
		} else {
			return 0;
		}
	}

	protected final int totalSize(int itemIndex) {
		if (getIcon() != null) {
			return getIcon().getWidth();
		} else {
			return 0;
		}
	}

}
