package FenmeTor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ImageState;
import unnamed.IndexedEntry;
import unnamed.MenuCanvas;
import unnamed.TextLabelItem;

/**
 * Grid of text cells laid out in row-major order. cellsPerRow is cells per row, visibleRows is
 * visible rows, pageSize is cells per screen, scrollOffset is the index of the first visible cell,
 * and selectedCell is the selected index.
 */
public final class PagedList extends MenuCanvas implements Runnable {
    private Vector items;
    private int cellsPerRow;
    private int visibleRows;
    private int pageSize;
    private int scrollOffset;
    private int selectedCell;

    public PagedList(String str) {
        super(str);
    }

    protected final void drawItem(int i, ImageState imageState) {
    }

    public final int itemCount() {
        // No rows when the list is empty or cells per row is unset. This check also guards the
        // division below.
        if (this.items == null || this.cellsPerRow == 0) {
            return 0;
        }
        // Rounds the size up to a whole row before dividing: 7 items at 3 per row give (7 + 2) / 3
        // = 3 rows.
        return (this.items.size() + (this.items.size() % this.cellsPerRow > 0 ? this.cellsPerRow - this.items.size() % this.cellsPerRow : 0)) / this.cellsPerRow;
    }

    public final void addItem(int i, String str, int i2, int i3, String str2) {
        // The list is created lazily on the first add.
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.addElement(new TextLabelItem(i, str, i2, i3, str2));
    }

    public final void run() {
        getBottomBarHeight();
        if (!MenuCanvas.keyLock) {
            // A null Graphics runs paintItems without drawing the grid.
            paintItems(null, getTitleBarHeight(), (byte) 4, -1, -1, -1, -1);
            return;
        }
        paintExtra(null, getTitleBarHeight());
    }

    private void setScrollOffset(int i) {
        // topIndex is the first visible row: offset 6 at 3 per row gives row 2. Callers that need
        // clamping do it after this call.
        this.scrollOffset = i;
        this.topIndex = this.scrollOffset / this.cellsPerRow;
    }

    public final void setGrid(int i, int i2) {
        // The first argument is the row count and the second is cells per row. pageSize follows
        // from both.
        this.visibleRows = i;
        this.cellsPerRow = i2;
        this.pageSize = this.visibleRows * this.cellsPerRow;
        repaintUnlessSuspended();
    }

    protected final boolean paintItems(Graphics graphics, int i, byte b, int i2, int i3, int i4, int i5) {
        boolean z = false;
        // Cells split the width (minus the scroll bar) and the visible height evenly. Integer
        // division can leave a few pixels unused at the right and bottom.
        int displayWidth = MenuCanvas.getDisplayWidth() - MenuCanvas.scrollBarWidth;
        int visibleHeight = getVisibleHeight();
        paintHeader(graphics, i + visibleHeight);
        // Nothing is laid out until both dimensions are set, which also guards every division
        // below.
        if (this.visibleRows == 0 || this.cellsPerRow == 0) {
            return false;
        }
        if (this.items == null || this.items.size() == 0) {
            return false;
        }
        switch (b) {
            case 2:
            case 3:
                // Hit-test the pointer against the grid cells
                if (i2 > 0 && i3 > 0) {
                    int i6 = this.scrollOffset;
                    int i7 = 0;
                    while (i7 < this.visibleRows && i6 < this.items.size()) {
                        int i8 = i6;
                        int i9 = 0;
                        while (i9 < this.cellsPerRow && i8 < this.items.size()) {
                            int i10 = (i9 * displayWidth) / this.cellsPerRow;
                            int titleBarHeight = getTitleBarHeight() + ((i7 * visibleHeight) / this.visibleRows);
                            int titleBarHeight2 = titleBarHeight + (visibleHeight / this.visibleRows);
                            int i11 = i10 + (displayWidth / this.cellsPerRow) + -1;
                            if (MenuCanvas.inRange(i2, i10, i11) && MenuCanvas.inRange(i3, titleBarHeight, titleBarHeight2)) {
                                // A tap on another cell only moves the selection and repaints. A
                                // tap on the already selected cell ends the search with nothing
                                // changed.
                                if (this.selectedCell != i8) {
                                    this.selectedCell = i8;
                                    repaintUnlessSuspended();
                                    return false;
                                }
                                z = true;
                                break;
                            } else {
                                i8++;
                                i9++;
                            }
                        }
                        if (z) {
                            break;
                        }
                        i6 = i8;
                        i7++;
                    }
                }
                break;
        }
        // Without a Graphics, only the header and the hit-test run.
        if (graphics != null) {
            int i12 = this.scrollOffset;
            int i13 = 0;
            while (i13 < this.visibleRows && i12 < this.items.size()) {
                int i14 = i12;
                for (int i15 = 0; i15 < this.cellsPerRow && i14 < this.items.size(); i15++) {
                    TextLabelItem textLabelItem = (TextLabelItem) this.items.elementAt(i14);
                    int i16 = (i15 * displayWidth) / this.cellsPerRow;
                    int titleBarHeight3 = getTitleBarHeight() + ((i13 * visibleHeight) / this.visibleRows);
                    // The selected cell gets a gradient fill, then a frame lineWidth thick drawn
                    // as four strips. Corner pixels then get a 50 blend of border and highlight to
                    // soften them.
                    if (i14 == this.selectedCell) {
                        int titleBarHeight4 = getTitleBarHeight() + ((i13 * visibleHeight) / this.visibleRows);
                        int titleBarHeight5 = titleBarHeight4 + (visibleHeight / this.visibleRows);
                        int i17 = ((i15 * displayWidth) / this.cellsPerRow) + (displayWidth / this.cellsPerRow) + -1;
                        MenuCanvas.drawGradientBar(graphics, this.highlightColor, this.highlightColor, i16, titleBarHeight4, i17, titleBarHeight5, 255);
                        graphics.setColor(this.borderColor);
                        graphics.fillRect((i16 - this.lineWidth) + 1, (titleBarHeight4 - this.lineWidth) + 1, (i17 - i16) + (this.lineWidth * 2) + -2, this.lineWidth);
                        graphics.fillRect(i16 - this.lineWidth, (titleBarHeight4 - this.lineWidth) + 2, this.lineWidth, ((titleBarHeight5 - titleBarHeight4) + (this.lineWidth * 2)) - 3);
                        graphics.fillRect(i17, (titleBarHeight4 - this.lineWidth) + 2, this.lineWidth, ((titleBarHeight5 - titleBarHeight4) + (this.lineWidth * 2)) - 3);
                        graphics.fillRect((i16 - this.lineWidth) + 1, titleBarHeight5, (i17 - i16) + (this.lineWidth * 2) + -2, this.lineWidth);
                        graphics.setColor(MenuCanvas.blendColor(this.borderColor, this.highlightColor, 50));
                        graphics.fillRect(i16, titleBarHeight4 + 1, 1, 1);
                        graphics.fillRect(i16, titleBarHeight5 - 1, 1, 1);
                        graphics.fillRect(i17 - 1, titleBarHeight4 + 1, 1, 1);
                        graphics.fillRect(i17 - 1, titleBarHeight5 - 1, 1, 1);
                    }
                    graphics.setColor(this.textColor);
                    // Text is drawn for every cell after the highlight, so it stays on top.
                    textLabelItem.paintText(i16, titleBarHeight3, displayWidth / this.cellsPerRow, visibleHeight / this.visibleRows, graphics, this);
                    i14++;
                }
                i13++;
                i12 = i14;
            }
            graphics.setColor(this.borderColor);
            // Grid separators; stop after the last filled row
            int i18 = 1;
            while (i18 < this.visibleRows) {
                // z2 is true when no cell starts at or after this row boundary, meaning the
                // current row is the last filled one. Its vertical tick then gets no downward arm.
                boolean z2 = this.items == null || this.items.size() <= this.scrollOffset + (this.cellsPerRow * i18);
                int i19 = 1;
                while (i19 < this.cellsPerRow) {
                    int i20 = ((i19 * displayWidth) / this.cellsPerRow) - 1;
                    int titleBarHeight6 = getTitleBarHeight() + ((i18 * visibleHeight) / this.visibleRows);
                    // Only small crosses are drawn at inner corners, each arm scrollBarWidth long.
                    graphics.drawLine(i20 - MenuCanvas.scrollBarWidth, titleBarHeight6, MenuCanvas.scrollBarWidth + i20, titleBarHeight6);
                    graphics.drawLine(i20, titleBarHeight6 - MenuCanvas.scrollBarWidth, i20, (z2 ? 0 : MenuCanvas.scrollBarWidth) + titleBarHeight6);
                    i19++;
                }
                if (z2) {
                    break;
                }
                i18++;
            }
        }
        return false;
    }

    /**
     * Scrolls by i rows. Upward moves clamp at 0. Downward moves happen only if at least one item
     * lies past the current page.
     */
    private final void scrollRows(int i) {
        if (i <= 0) {
            if (this.scrollOffset + (i * this.cellsPerRow) < 0) {
                setScrollOffset(0);
                return;
            } else {
                setScrollOffset(this.scrollOffset + (i * this.cellsPerRow));
                return;
            }
        }
        if (this.scrollOffset + this.pageSize + 1 <= this.items.size()) {
            setScrollOffset(this.scrollOffset + (i * this.cellsPerRow));
        }
    }

    protected final void resetActiveMenu() {
        super.resetActiveMenu();
        // Stepping back from the first visible cell either wraps to the end or scrolls up one row.
        if (this.selectedCell == this.scrollOffset) {
            if (this.scrollOffset == 0) {
                // Wraps from the first item to the last and shows the final page: 7 items, 3 per
                // row and 6 per page give offset 9 - 6 = 3.
                this.selectedCell = this.items.size() - 1;
                setScrollOffset(Math.max(0, (this.items.size() + (this.items.size() % this.cellsPerRow > 0 ? this.cellsPerRow - this.items.size() % this.cellsPerRow : 0)) - this.pageSize));
            } else {
                scrollRows(-1);
                this.selectedCell--;
            }
        } else {
            this.selectedCell--;
        }
        repaintUnlessSuspended();
    }

    protected final void dismissActiveMenu() {
        super.dismissActiveMenu();
        // The last visible cell is at the page end or the list end, whichever comes first.
        if (this.selectedCell == Math.min(this.scrollOffset + this.pageSize, this.items.size()) - 1) {
            // If the page already reaches the list end, the selection wraps to the first item and
            // the top of the list.
            if (this.scrollOffset + this.pageSize >= this.items.size()) {
                this.selectedCell = 0;
                setScrollOffset(0);
            } else {
                scrollRows(1);
                this.selectedCell++;
            }
        } else {
            this.selectedCell++;
        }
        repaintUnlessSuspended();
    }

    /**
     * Moves one row up (i < 0) or down (i > 0), keeping the column. i == 0 only repaints.
     */
    protected final void moveSelection(int i, boolean z) {
        if (i < 0) {
            if (this.selectedCell - this.cellsPerRow < this.scrollOffset) {
                // Scrolls up a row when the target leaves the top of the view. A negative offset
                // afterwards means the view was already at the top.
                setScrollOffset(this.scrollOffset - this.cellsPerRow);
                if (this.scrollOffset < 0) {
                    setScrollOffset(Math.max(0, (this.items.size() + (this.items.size() % this.cellsPerRow > 0 ? this.cellsPerRow - this.items.size() % this.cellsPerRow : 0)) - this.pageSize));
                    // Wraps to the same column in the last padded row, clamped to the last item: 7
                    // items, 3 per row, row 1 gives 6 + 1 = 7, clamped to 6.
                    this.selectedCell = ((this.items.size() + (this.items.size() % this.cellsPerRow > 0 ? this.cellsPerRow - this.items.size() % this.cellsPerRow : 0)) - this.cellsPerRow) + (this.selectedCell % this.cellsPerRow);
                    if (this.selectedCell >= this.items.size()) {
                        this.selectedCell = this.items.size() - 1;
                    }
                } else {
                    this.selectedCell -= this.cellsPerRow;
                }
            } else {
                this.selectedCell -= this.cellsPerRow;
            }
        } else if (i > 0) {
            if (this.selectedCell + this.cellsPerRow > Math.min(this.items.size(), this.scrollOffset + this.pageSize) - 1) {
                // Past the list end, the selection wraps to the top row at the same column.
                if (this.selectedCell + this.cellsPerRow >= this.items.size()) {
                    setScrollOffset(0);
                    this.selectedCell = Math.min(this.items.size(), this.selectedCell % this.cellsPerRow);
                } else {
                    setScrollOffset(this.scrollOffset + this.cellsPerRow);
                    this.selectedCell += this.cellsPerRow;
                }
            } else {
                this.selectedCell += this.cellsPerRow;
            }
        }
        repaintUnlessSuspended();
    }

    /**
     * Returns -1 when the list is empty; otherwise the selected item's id.
     */
    public final int getSelectedId() {
        if (this.items == null || this.items.size() == 0) {
            return -1;
        }
        return ((TextLabelItem) this.items.elementAt(this.selectedCell)).code;
    }

    public final void selectId(int i) {
        if (this.items == null) {
            return;
        }
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            if (((TextLabelItem) this.items.elementAt(i2)).code == i) {
                this.selectedCell = i2;
                // Starts from the beginning of the selected item's row, then steps back whole rows
                // while the offset exceeds the size padded to whole rows minus pageSize, never
                // going below 0. If no item has the id, nothing changes.
                int i3 = this.selectedCell - (this.selectedCell % this.cellsPerRow);
                while (i3 > (itemCount() * this.cellsPerRow) - this.pageSize && i3 > 0) {
                    i3 -= this.cellsPerRow;
                }
                setScrollOffset(i3 >= 0 ? i3 : 0);
                repaintUnlessSuspended();
                return;
            }
        }
    }

    /**
     * Selector 0 returns value and 1 returns extra. Any other selector, or no valid selection,
     * gives 0.
     */
    public final int getSelectedValue(int i) {
        if (this.items == null || this.selectedCell < 0 || this.selectedCell >= this.items.size()) {
            return 0;
        }
        return i == 0 ? ((TextLabelItem) this.items.elementAt(this.selectedCell)).level : i == 1 ? ((TextLabelItem) this.items.elementAt(this.selectedCell)).extra : 0;
    }

    public final String getSelectedText() {
        // Empty string when there is no valid selection.
        return (this.items == null || this.selectedCell < 0 || this.selectedCell >= this.items.size()) ? "" : ((TextLabelItem) this.items.elementAt(this.selectedCell)).text;
    }

    public final int getVisibleCount() {
        return this.visibleRows;
    }

    protected final void handleSpecialKey(int i, int i2) {
        boolean z;
        boolean z2;
        // Any exception in key handling, including one from a null item list, is swallowed.
        try {
            // Applies only when i2 is 1. Keypad 2 and 8 change the row count within 8..20. Keypad
            // 6 and 4 change cells per row within 1..10.
            if (!this.showIcons) {
                if (i2 == 1) {
                    z = false;
                    if (i == 50) {
                        this.visibleRows = Math.max(8, this.visibleRows - 1);
                        z2 = true;
                    } else if (i == 56) {
                        this.visibleRows = Math.min(20, this.visibleRows + 1);
                        z2 = true;
                    } else if (i == 54) {
                        this.cellsPerRow = Math.max(1, this.cellsPerRow - 1);
                        z2 = true;
                    } else if (i == 52) {
                        this.cellsPerRow = Math.min(10, this.cellsPerRow + 1);
                        z2 = true;
                    } else {
                        z2 = false;
                    }
                    if (z2) {
                        this.pageSize = this.cellsPerRow * this.visibleRows;
                        // The view starts again at the selected cell's row, as far down as the last
                        // page allows, so the selection stays on the page.
                        setScrollOffset(Math.max(0, Math.min(this.selectedCell - (this.selectedCell % this.cellsPerRow), (itemCount() * this.cellsPerRow) - this.pageSize)));
                        // The new dimensions are saved under settings keys 87 and 88 immediately.
                        Settings.getInstance().putInt((short) 87, this.visibleRows);
                        Settings.getInstance().putInt((short) 88, this.cellsPerRow);
                        Settings.getInstance().save();
                        // Each item's clearText is called because the cell sizes have changed.
                        Enumeration elements = this.items.elements();
                        while (true) {
                            if (!elements.hasMoreElements()) {
                                z = true;
                                break;
                            } else {
                                ((TextLabelItem) elements.nextElement()).clearText();
                            }
                        }
                        if (z) {
                            repaintUnlessSuspended();
                        }
                    }
                }
                // While showIcons is off, the base handler still sees every key, whether or not it
                // was handled here.
                super.handleSpecialKey(i, i2);
            }
        } catch (Throwable th) {
        }
    }

    protected final void scrollByDrag(int i, int i2) {
        // Nothing to do while dragStartTop is -1.
        if (this.dragStartTop == -1) {
            return;
        }
        int i3 = getBodyHeight() - getTitleBarHeight();
        int itemCount = itemCount();
        int visibleRows = this.visibleRows;
        // No scrolling when every row fits in the visible rows.
        if (itemCount <= visibleRows) {
            return;
        }
        saveSelection();
        // Drags on the scroll bar strip (the rightmost three bar widths) move the view with the
        // finger. Elsewhere the content follows the finger, so the offset moves the opposite way.
        if (i >= getBodyWidth() - (MenuCanvas.scrollBarWidth * 3)) {
            // Drag distance maps to whole rows in proportion to the total: 40 rows, a 200 px body
            // and a 10 px drag give 40 * 10 / 200 = 2 rows, so offset + 2 * cellsPerRow. Partial rows
            // are truncated.
            int scrollY = this.scrollOffset + this.cellsPerRow * (itemCount * (i2 - this.pressY) / i3);
            if (scrollY != this.scrollOffset) {
                setScrollOffset(scrollY);
                if (this.scrollOffset < 0) {
                    setScrollOffset(0);
                }
                // Clamps to the last full page, cellsPerRow * (rows - visible rows).
                if (this.scrollOffset > this.items.size() - (this.cellsPerRow * visibleRows)) {
                    setScrollOffset(this.cellsPerRow * (itemCount - visibleRows));
                }
                // pressY advances only when the offset moved, so small drags accumulate until they
                // reach a whole row.
                this.pressY = i2;
            }
        } else {
            int scrollY2 = this.scrollOffset + this.cellsPerRow * (itemCount * (this.pressY - i2) / i3);
            if (scrollY2 != this.scrollOffset) {
                setScrollOffset(scrollY2);
                if (this.scrollOffset < 0) {
                    setScrollOffset(0);
                }
                if (this.scrollOffset > this.items.size() - (this.cellsPerRow * visibleRows)) {
                    setScrollOffset(this.cellsPerRow * (itemCount - visibleRows));
                }
                this.pressY = i2;
            }
        }
        commitSelection();
    }

    protected final void onPointerPressed(int i, int i2) {
        super.onPointerPressed(i, i2);
    }
}
