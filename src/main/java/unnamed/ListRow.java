/*
 * Lays out and paints one row of a menu list as a horizontal run of RowFragment items, each either
 * an image or a line of text. The row's height is the tallest fragment, computed once and then
 * cached; the row's width is the sum of fragment widths. paintItems walks the fragments left to
 * right, centring each one vertically and advancing x by its width. It also steps image animations
 * and draws a signed time offset at the right edge for text carrying a marker. A new row has no
 * group (-1) and is visible.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListRow {
	/** 选项 */
	protected Vector items;
	protected int group;
	/**
	 * -1 means not yet measured; once measureHeight sets it, later calls return it without looking
	 * at the items again.
	 */
	protected int maxCache;

	public int offsetMinutes;
	public int spacing;
	public String caption;
	boolean visible;

	public final int getGroup() {
		return group;
	}

	public final void setGroup(int group) {
		this.group = group;
	}

	protected final RowFragment getItem(int index) {
		return (RowFragment) items.elementAt(index);
	}

	final void addItem(RowFragment f) {
		items.addElement(f);
	}

	/**
	 * The result is at least s; for example, s = 12 with fragment heights 10 and 16 gives 16.
	 */
	protected int measureHeight(int s) {
		if (maxCache == -1) {
			maxCache = s;
			for (int i = items.size() - 1; i >= 0; i--) {
				int v;
				if ((v = getItem(i).getHeight(s)) > maxCache)
					maxCache = v;
			}
		}
		return maxCache;
	}

	protected int totalSize(int s) {
		int r = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			r += getItem(i).getWidth(s);
		}
		return r;
	}

	public void setColor(int color) {
		for (int i = items.size() - 1; i >= 0; i--) {
			getItem(i).setColor(color);
		}
	}

	/**
	 * With a null g nothing is drawn, but image frames still advance, repaints are still requested
	 * and x still moves on.
	 */
	protected void paintItems(int x, int y, int w, Graphics g, int style, MenuCanvas canvas, boolean soft) {
		RowFragment f;
		int i;
		Image img;
		int count = items.size();
		int h = measureHeight(style);
		for (int j = 0; j < count; j++) {
			f = getItem(j);
			// For example, a row height of 16 and a fragment height of 10 give dy = y + 3.
			int dy = y + (h - f.getHeight(style)) / 2;
			if (f.images != null) {
				// frameHolds holds pairs of (frame index, hold count) and framePair is the current
				// pair. Without frameHolds, frame 0 is used.
				i = (f.frameHolds == null ? 0 : f.frameHolds[2 * f.framePair]);
				img = f.images[i];
				if (g != null) {
					g.drawImage(img, x, dy, Graphics.LEFT | Graphics.TOP);
				}
				// A multi-frame item needs frameHolds. Frames only advance when this method runs.
				if (f.images.length > 1) {
					f.paintsHeld++;
					// With a hold count of 2, paintsHeld reaches 3 on the third paint, so each
					// frame stays for three paints before framePair moves on and wraps at
					// frameHolds.length / 2.
					if (f.paintsHeld > f.frameHolds[2 * f.framePair + 1]) {
						f.paintsHeld = 0;
						f.framePair++;
						if (f.framePair >= f.frameHolds.length / 2)
							f.framePair = 0;
					}
					// Repainting the current image's area schedules the next paint, held frame or
					// not, which keeps the animation going.
					MenuCanvas.getCanvas().repaint(x, dy, img.getWidth(), img.getHeight());
				}

			} else if (f.text != null) {
				if (g != null) {
					// The marker is removed only once; markerStripped then makes each later paint
					// draw the offset. A marker at index 0 does not match the > 0 test.
					if (!f.markerStripped && f.text.indexOf("--:--") > 0) {
						f.markerStripped = true;
						f.text = TextUtil.replaceAll(f.text, "--:--", "");
					}

					// The bits above the low 24 are dropped here because applyColorMask uses them
					// as a tag.
					g.setColor(f.color & 0xffffff);
					g.setFont(canvas.getFontFor(f.fontStyle));
					g.drawString(f.text, x, dy, Graphics.LEFT | Graphics.TOP);
					if (f.markerStripped) {
						g.setFont(canvas.getFontFor(1));
						// Minutes become milliseconds for formatTimeShort, and the minus sign is
						// added separately when the offset is negative.
						String s = (offsetMinutes < 0 ? "-" : "") + TextUtil.formatTimeShort(offsetMinutes * 60000, true);
						int w2 = g.getFont().stringWidth(s);
						// The offset is right-aligned against the screen width less 1.5 scroll-bar
						// widths, not against the row width w.
						g.drawString(s, MenuCanvas.getScreenWidth() - (int) (1.5 * MenuCanvas.scrollBarWidth) - w2, dy,
								Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			x += f.getWidth(style);
		}
	}

	protected final int getItemCount() {
		return items.size();
	}

	/**
	 * Text fragments are appended in row order and image fragments are skipped.
	 */
	final void appendText(StringBuffer result) {
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).text != null) {
				result.append(getItem(i).text);
			}
		}
	}

	/**
	 * Only items whose bits above the low 24 equal cmask get recoloured. For example, cmask
	 * 0x01000000 matches colour 0x01ff0000, which becomes 0x01000000 | ncolor.
	 */
	final void applyColorMask(int cmask, int ncolor) {
		for (int i = items.size() - 1; i >= 0; i--) {
			RowFragment item = getItem(i);
			if ((item.color & ~0xffffff) == cmask) {
				item.color = cmask | ncolor;
			}
		}
	}

	public final boolean isVisible() {
		return visible;
	}

	public ListRow() {
		items = new Vector();
		maxCache = -1;
		// -1 means no group.
		group = -1;
		visible = true;
	}
}
