package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list row that shows a short text (a timer "h:mm:ss" or a sum) in large seven-segment digits,
 * across the whole row, in one colour. The group of the row is its index.
 */
public final class ColoredLabel extends ListRow {
    private int height;
    /** The digits; its flags hold the colour, so theme and group recolouring reach it too. */
    private RowFragment digits;

    public ColoredLabel(int index, String text, int height) {
        this.height = height;
        this.digits = new RowFragment();
        this.digits.text = text;
        this.digits.setColor(-1);
        addItem(this.digits);
        setGroup(index);
    }

    public final void setText(String text) {
        this.digits.text = text;
    }

    /** An RGB colour, a theme colour class with its colour, or -1 for the list's text colour. */
    public final void setColor(int color) {
        this.digits.setColor(color);
    }

    public final int getIndex() {
        return getGroup();
    }

    protected final int measureHeight(int s) {
        return this.height;
    }

    /** The label takes the whole row, so following text starts a new row. */
    protected final int totalSize(int s) {
        return MenuCanvas.getDisplayWidth();
    }

    protected final void paintItems(int x, int y, int w, Graphics g, int style, MenuCanvas canvas, boolean soft) {
        if (g == null) {
            return;
        }
        g.setColor(this.digits.color == -1 ? canvas.getTextColor() : this.digits.color & 0xffffff);
        SegmentFont.drawSegmentText(g, y, w, this.height, this.height / 20, this.digits.text);
    }
}
