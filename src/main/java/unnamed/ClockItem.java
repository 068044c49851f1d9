package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row with a leading icon from the tile set: tile 1 when highlighted, tile 0 otherwise.
 */
public final class ClockItem extends ListRow {

	public boolean highlighted;

	private TileSet icons;

	public ClockItem() {
		this(false);
	}

	public ClockItem(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/**
	 * Tiles load once, on first use. Any Throwable yields null, and the row then draws no icon and
	 * measures 0 wide and 0 high.
	 */
	private Image getIcon() {
		try {
			if (icons == null) {
				icons = new TileSet();
				icons.loadTiles((short) 20003, -1, -1, true);
			}

			return icons.getTile(highlighted ? 1 : 0);
		} catch (Throwable ex) {
			return null;
		}
	}

	protected final void paintItems(int xOffset, int yOffset, int width,
			Graphics g, int selection, MenuCanvas canvas, boolean disabled) {
		int x2 = xOffset;
		int y2 = yOffset;

		int items = this.items.size();

		// Row height comes from the icon; each item is centred vertically within it.
		int elementHeight_i = measureHeight(selection);

		Image icon = getIcon();

		if (icon != null && g != null) {
			g.drawImage(icon, x2, y2
					+ (elementHeight_i - icon.getHeight()) / 2, Graphics.LEFT
					| Graphics.TOP);
			x2 += icon.getWidth();
		}

		for (int i = 0; i < items; i++) {
			RowFragment current = getItem(i);

			y2 = yOffset + (elementHeight_i
					- current.getHeight(selection)) / 2;

			if (current.text != null && g != null) {

				// The "--:--" placeholder is dropped once and replaced by the offset drawn at the right edge.
				if (current.markerStripped == false) {
					// A placeholder at position 0 is not matched, and the text is left unchanged.
					if (current.text.indexOf("--:--") > 0) {
						current.markerStripped = true;

						current.text = TextUtil.replaceAll(current.text,
								"--:--", "");
					}
				}

				g.setColor(current.color & 0xFFFFFF);

				g.setFont(canvas.getFontFor(current.fontStyle));

				int app = Graphics.LEFT | Graphics.TOP;

				g.drawString(current.text, x2, y2, app);

				if (current.markerStripped) {
					// Minutes are passed to formatTimeShort in milliseconds, for example 90 as
					// 5400000. A minus sign is prefixed for negative offsets.
					String txt2 = (offsetMinutes < 0 ? "-" : "")
							+ TextUtil.formatTimeShort(offsetMinutes * 1000
									* 60, true);
					g.setFont(canvas.getFontFor(1));
					int strW = g.getFont().stringWidth(txt2);
					// Right-aligned, leaving one and a half scroll-bar widths at the screen edge.
					int startX2 = MenuCanvas.getScreenWidth()
							- (int) (MenuCanvas.scrollBarWidth * 1.5) - strW;

					g.drawString(txt2, startX2, y2
							, Graphics.LEFT
							| Graphics.TOP);

				}

			}

			x2 += current.getWidth(selection);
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
