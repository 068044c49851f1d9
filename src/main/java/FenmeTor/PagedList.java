/*
 * Shows TextLabelItem entries as a scrolling grid of text cells on a MenuCanvas and lets the user
 * move a selection through them with keys, pointer taps and drags. addItem fills the items Vector,
 * and setGrid or the keypad resize in handleSpecialKey sets the grid shape. paintItems both
 * hit-tests pointer positions and draws the cells, the selection frame and the separator ticks.
 * Every change to scrollOffset goes through setScrollOffset, which keeps the inherited topIndex in
 * step as a row number, and the navigation methods wrap from either end of the list to the other.
 * cellsPerRow and visibleRows must be non-zero before navigating or scrolling, since those steps
 * divide or take remainders by them.
 */
package FenmeTor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ItemLabel;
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

    public PagedList(String title) {
        super(title);
    }

    /**
     * Left empty; all cell drawing happens in paintItems.
     */
    protected final void drawItem(int i, ItemLabel label) {
    }

    /**
     * Counts rows, not items: the size is padded up to a multiple of cellsPerRow before dividing,
     * so 7 items at 3 per row give (7 + 2) / 3 = 3. It returns 0 when there are no items or no
     * grid yet, which also keeps the division from failing.
     */
    public final int itemCount() {
        if (this.items == null || this.cellsPerRow == 0) {
            return 0;
        }
        return (this.items.size() + (this.items.size() % this.cellsPerRow > 0 ? this.cellsPerRow - this.items.size() % this.cellsPerRow : 0)) / this.cellsPerRow;
    }

    /**
     * Creates the Vector on first use. Items keep the order of the calls, and that is the
     * row-major cell order used everywhere else. Duplicate codes are accepted, and selectId then
     * finds only the first one.
     */
    public final void addItem(int code, String text, int level, int extra, String detail) {
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.addElement(new TextLabelItem(code, text, level, extra, detail));
    }

    /**
     * With keyLock off this calls paintItems with a null Graphics and mode 4, so only the header
     * step runs and both the hit test and the drawing are skipped. With keyLock on it passes the
     * title bar height to paintExtra instead.
     */
    public final void run() {
        getBottomBarHeight();
        if (!MenuCanvas.keyLock) {
            paintItems(null, getTitleBarHeight(), (byte) 4, -1, -1, -1, -1);
            return;
        }
        paintExtra(null, getTitleBarHeight());
    }

    /**
     * topIndex is kept as the row that holds the first visible cell, so offset 6 at 3 cells per
     * row gives row 2. A negative offset is stored as it is, and callers clamp it afterwards.
     * cellsPerRow must not be 0 here.
     */
    private void setScrollOffset(int offset) {
        this.scrollOffset = offset;
        this.topIndex = this.scrollOffset / this.cellsPerRow;
    }

    /**
     * Only the shape changes: scrollOffset and selectedCell are not adjusted here, unlike in the
     * keypad resize in handleSpecialKey.
     */
    public final void setGrid(int rows, int cellsPerRow) {
        this.visibleRows = rows;
        this.cellsPerRow = cellsPerRow;
        this.pageSize = this.visibleRows * this.cellsPerRow;
        repaintUnlessSuspended();
    }

    /**
     * In modes 2 and 3 this maps a pointer position to a cell, and when a Graphics is given it
     * draws the visible rows; it always returns false. The usable width leaves room for the scroll
     * bar, and each cell is width / cellsPerRow by visibleHeight / visibleRows pixels. With 240 px
     * and 3 cells per row, column 1 spans x 80 to 159.
     */
    protected final boolean paintItems(Graphics graphics, int top, byte paintMode, int x, int y, int i4, int i5) {
        boolean hit = false;
        int displayWidth = MenuCanvas.getDisplayWidth() - MenuCanvas.scrollBarWidth;
        int visibleHeight = getVisibleHeight();
        // The header is painted before the empty-grid checks, so it is painted even when there are
        // no items or no grid.
        paintHeader(graphics, top + visibleHeight);
        if (this.visibleRows == 0 || this.cellsPerRow == 0) {
            return false;
        }
        if (this.items == null || this.items.size() == 0) {
            return false;
        }
        switch (paintMode) {
            case 2:
            case 3:
                // Hit-test the pointer against the grid cells
                if (x > 0 && y > 0) {
                    // Walks the visible cells with the same order and geometry as the drawing loop
                    // below. A position on a different cell selects that cell and repaints at
                    // once, which skips this call's drawing. A position on the cell that is
                    // already selected only ends the search, and drawing then goes on.
                    int rowStart = this.scrollOffset;
                    int gridRow = 0;
                    while (gridRow < this.visibleRows && rowStart < this.items.size()) {
                        int cell = rowStart;
                        int gridColumn = 0;
                        while (gridColumn < this.cellsPerRow && cell < this.items.size()) {
                            int cellLeft = (gridColumn * displayWidth) / this.cellsPerRow;
                            int cellTop = getTitleBarHeight() + ((gridRow * visibleHeight) / this.visibleRows);
                            int cellBottom = cellTop + (visibleHeight / this.visibleRows);
                            // The right edge stops one pixel before the next cell's left edge, so
                            // two neighbouring columns never share a pixel, even when the width
                            // does not divide evenly.
                            int cellRight = cellLeft + (displayWidth / this.cellsPerRow) + -1;
                            if (MenuCanvas.inRange(x, cellLeft, cellRight) && MenuCanvas.inRange(y, cellTop, cellBottom)) {
                                if (this.selectedCell != cell) {
                                    this.selectedCell = cell;
                                    repaintUnlessSuspended();
                                    return false;
                                }
                                hit = true;
                                break;
                            } else {
                                cell++;
                                gridColumn++;
                            }
                        }
                        if (hit) {
                            break;
                        }
                        // rowStart becomes the first cell of the next row, because the inner loop
                        // has stepped past cellsPerRow cells.
                        rowStart = cell;
                        gridRow++;
                    }
                }
                break;
        }
        if (graphics != null) {
            // Draws at most visibleRows rows starting from scrollOffset and stops at the last
            // item, so the unused cells of a short final row stay empty.
            int rowStart = this.scrollOffset;
            int gridRow = 0;
            while (gridRow < this.visibleRows && rowStart < this.items.size()) {
                int cell = rowStart;
                for (int gridColumn = 0; gridColumn < this.cellsPerRow && cell < this.items.size(); gridColumn++) {
                    TextLabelItem textLabelItem = (TextLabelItem) this.items.elementAt(cell);
                    int cellLeft = (gridColumn * displayWidth) / this.cellsPerRow;
                    int cellTop = getTitleBarHeight() + ((gridRow * visibleHeight) / this.visibleRows);
                    // The selected cell gets a filled highlight and then a frame lineWidth pixels
                    // thick. The four bars are shortened at their ends so the outer corners stay
                    // open, and single pixels in a blend of borderColor and highlightColor mark
                    // the inner corners.
                    if (cell == this.selectedCell) {
                        int frameTop = getTitleBarHeight() + ((gridRow * visibleHeight) / this.visibleRows);
                        int frameBottom = frameTop + (visibleHeight / this.visibleRows);
                        int cellRight = ((gridColumn * displayWidth) / this.cellsPerRow) + (displayWidth / this.cellsPerRow) + -1;
                        MenuCanvas.drawGradientBar(graphics, this.highlightColor, this.highlightColor, cellLeft, frameTop, cellRight, frameBottom, 255);
                        graphics.setColor(this.borderColor);
                        graphics.fillRect((cellLeft - this.lineWidth) + 1, (frameTop - this.lineWidth) + 1, (cellRight - cellLeft) + (this.lineWidth * 2) + -2, this.lineWidth);
                        graphics.fillRect(cellLeft - this.lineWidth, (frameTop - this.lineWidth) + 2, this.lineWidth, ((frameBottom - frameTop) + (this.lineWidth * 2)) - 3);
                        graphics.fillRect(cellRight, (frameTop - this.lineWidth) + 2, this.lineWidth, ((frameBottom - frameTop) + (this.lineWidth * 2)) - 3);
                        graphics.fillRect((cellLeft - this.lineWidth) + 1, frameBottom, (cellRight - cellLeft) + (this.lineWidth * 2) + -2, this.lineWidth);
                        graphics.setColor(MenuCanvas.blendColor(this.borderColor, this.highlightColor, 50));
                        graphics.fillRect(cellLeft, frameTop + 1, 1, 1);
                        graphics.fillRect(cellLeft, frameBottom - 1, 1, 1);
                        graphics.fillRect(cellRight - 1, frameTop + 1, 1, 1);
                        graphics.fillRect(cellRight - 1, frameBottom - 1, 1, 1);
                    }
                    graphics.setColor(this.textColor);
                    // The text is painted after the highlight so that it lies on top of it, inside
                    // a box one cell wide and one cell high; the item is also passed this canvas.
                    textLabelItem.paintText(cellLeft, cellTop, displayWidth / this.cellsPerRow, visibleHeight / this.visibleRows, graphics, this);
                    cell++;
                }
                gridRow++;
                rowStart = cell;
            }
            // Separators are short crosses at each inner grid corner rather than full lines. Each
            // arm is scrollBarWidth pixels long, and lineX sits one pixel left of the column
            // boundary.
            graphics.setColor(this.borderColor);
            // Grid separators; stop after the last filled row
            int lineRow = 1;
            while (lineRow < this.visibleRows) {
                // lastRow is true when no cell starts at or after this row boundary, meaning the
                // current row is the last filled one. Its vertical tick then gets no downward arm.
                boolean lastRow = this.items == null || this.items.size() <= this.scrollOffset + (this.cellsPerRow * lineRow);
                int lineColumn = 1;
                while (lineColumn < this.cellsPerRow) {
                    int lineX = ((lineColumn * displayWidth) / this.cellsPerRow) - 1;
                    int lineY = getTitleBarHeight() + ((lineRow * visibleHeight) / this.visibleRows);
                    graphics.drawLine(lineX - MenuCanvas.scrollBarWidth, lineY, MenuCanvas.scrollBarWidth + lineX, lineY);
                    graphics.drawLine(lineX, lineY - MenuCanvas.scrollBarWidth, lineX, (lastRow ? 0 : MenuCanvas.scrollBarWidth) + lineY);
                    lineColumn++;
                }
                // With 5 items, 3 per row and offset 0, boundary 1 gets full ticks. Boundary 2
                // finds 5 <= 6 and draws its ticks without a downward arm, and then the loop ends,
                // so the empty rows below get no separators.
                if (lastRow) {
                    break;
                }
                lineRow++;
            }
        }
        return false;
    }

    /**
     * Scrolls by that many rows. Upward moves clamp at 0. Downward moves happen only if at least one item
     * lies past the current page.
     */
    private final void scrollRows(int rows) {
        if (rows <= 0) {
            if (this.scrollOffset + (rows * this.cellsPerRow) < 0) {
                setScrollOffset(0);
                return;
            } else {
                setScrollOffset(this.scrollOffset + (rows * this.cellsPerRow));
                return;
            }
        }
        // The check looks only one item past the page, whatever the value of rows. With 4 per row,
        // pageSize 12 and 20 items, offset 4 passes 4 + 12 + 1 <= 20 and one row moves it to 8,
        // while offset 8 fails 21 <= 20 and stays where it is.
        if (this.scrollOffset + this.pageSize + 1 <= this.items.size()) {
            setScrollOffset(this.scrollOffset + (rows * this.cellsPerRow));
        }
    }

    /**
     * Steps the selection back one cell after the base class reset. On the first visible cell it
     * either scrolls up one row first or, at offset 0, wraps to the last item and shows the last
     * page. With 10 items, 3 per row and pageSize 6, the padded size 12 minus 6 gives offset 6 and
     * selection 9.
     */
    protected final void resetActiveMenu() {
        super.resetActiveMenu();
        if (this.selectedCell == this.scrollOffset) {
            if (this.scrollOffset == 0) {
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

    /**
     * Steps the selection forward one cell. The last visible cell is min(offset + pageSize, size)
     * - 1. From there the selection wraps to item 0 and offset 0 if the page already reaches the
     * end; otherwise the view scrolls down one row before the selection moves.
     */
    protected final void dismissActiveMenu() {
        super.dismissActiveMenu();
        if (this.selectedCell == Math.min(this.scrollOffset + this.pageSize, this.items.size()) - 1) {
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
     * Moves one row up (direction < 0) or down (direction > 0), keeping the column. 0 only repaints.
     */
    protected final void moveSelection(int direction, boolean z) {
        if (direction < 0) {
            if (this.selectedCell - this.cellsPerRow < this.scrollOffset) {
                setScrollOffset(this.scrollOffset - this.cellsPerRow);
                // A negative offset here means the selection was on the top row of the first page,
                // so it wraps: the last page is shown, and the selection takes the same column in
                // the last padded row, clamped to the last item. With 10 items at 3 per row and
                // selection 1, that gives 12 - 3 + 1 = 10, which is clamped to 9.
                if (this.scrollOffset < 0) {
                    setScrollOffset(Math.max(0, (this.items.size() + (this.items.size() % this.cellsPerRow > 0 ? this.cellsPerRow - this.items.size() % this.cellsPerRow : 0)) - this.pageSize));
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
        } else if (direction > 0) {
            // The limit is the last visible cell. If the row below would lie past the last item,
            // the selection wraps to the top row in the same column. Otherwise the view scrolls
            // one row and the selection follows it.
            if (this.selectedCell + this.cellsPerRow > Math.min(this.items.size(), this.scrollOffset + this.pageSize) - 1) {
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
     * selectedCell must be a valid index here, since only an empty list is checked.
     */
    public final int getSelectedId() {
        if (this.items == null || this.items.size() == 0) {
            return -1;
        }
        return ((TextLabelItem) this.items.elementAt(this.selectedCell)).code;
    }

    public final void selectId(int id) {
        if (this.items == null) {
            return;
        }
        for (int index = 0; index < this.items.size(); index++) {
            if (((TextLabelItem) this.items.elementAt(index)).code == id) {
                this.selectedCell = index;
                // Starts from the beginning of the selected item's row, then steps back whole rows
                // while the offset exceeds the size padded to whole rows minus pageSize, never
                // going below 0. If no item has the id, nothing changes.
                int rowStart = this.selectedCell - (this.selectedCell % this.cellsPerRow);
                // With 10 items, 3 per row and pageSize 6, the limit is 4 * 3 - 6 = 6. Selecting
                // index 10 starts from row start 9 and steps back to 6, which shows the last two
                // rows with the item in the lower one.
                while (rowStart > (itemCount() * this.cellsPerRow) - this.pageSize && rowStart > 0) {
                    rowStart -= this.cellsPerRow;
                }
                setScrollOffset(rowStart >= 0 ? rowStart : 0);
                repaintUnlessSuspended();
                return;
            }
        }
    }

    /**
     * Selector 0 gives level and selector 1 gives extra. Any other selector, or a selection
     * outside the list, gives 0.
     */
    public final int getSelectedValue(int selector) {
        if (this.items == null || this.selectedCell < 0 || this.selectedCell >= this.items.size()) {
            return 0;
        }
        return selector == 0 ? ((TextLabelItem) this.items.elementAt(this.selectedCell)).level : selector == 1 ? ((TextLabelItem) this.items.elementAt(this.selectedCell)).extra : 0;
    }

    public final String getSelectedText() {
        // Returns an empty string rather than null when there is no valid selection.
        return (this.items == null || this.selectedCell < 0 || this.selectedCell >= this.items.size()) ? "" : ((TextLabelItem) this.items.elementAt(this.selectedCell)).text;
    }

    /**
     * Counts rows on screen, not items; pageSize holds the number of cells.
     */
    public final int getVisibleCount() {
        return this.visibleRows;
    }

    protected final void handleSpecialKey(int keyCode, int mode) {
        boolean z;
        boolean resized;
        // Any Throwable from the resize, the settings save or the base handler is swallowed. While
        // showIcons is set, the key is ignored completely, including by the base class.
        try {
            // Applies only when mode is 1. Keypad 2 and 8 change the row count within 8..20. Keypad
            // 6 and 4 change cells per row within 1..10.
            if (!this.showIcons) {
                if (mode == 1) {
                    z = false;
                    if (keyCode == 50) {
                        this.visibleRows = Math.max(8, this.visibleRows - 1);
                        resized = true;
                    } else if (keyCode == 56) {
                        this.visibleRows = Math.min(20, this.visibleRows + 1);
                        resized = true;
                    } else if (keyCode == 54) {
                        this.cellsPerRow = Math.max(1, this.cellsPerRow - 1);
                        resized = true;
                    } else if (keyCode == 52) {
                        this.cellsPerRow = Math.min(10, this.cellsPerRow + 1);
                        resized = true;
                    } else {
                        resized = false;
                    }
                    if (resized) {
                        this.pageSize = this.cellsPerRow * this.visibleRows;
                        // The view starts again at the selected cell's row, as far down as the last
                        // page allows, so the selection stays on the page.
                        setScrollOffset(Math.max(0, Math.min(this.selectedCell - (this.selectedCell % this.cellsPerRow), (itemCount() * this.cellsPerRow) - this.pageSize)));
                        // The row count and cells per row are stored under settings keys 87 and
                        // 88, and save is called right away.
                        Settings.getInstance().putInt(87, this.visibleRows);
                        Settings.getInstance().putInt(88, this.cellsPerRow);
                        Settings.getInstance().save();
                        // Every item gets clearText before the repaint. z always ends up true, so
                        // a resize is always followed by a repaint.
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
                // In this branch the base handler still sees every key, whether it caused a resize
                // or not.
                super.handleSpecialKey(keyCode, mode);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Scrolls while a pointer is dragged; a dragStartTop of -1 means no drag is in progress.
     * pressY moves to y only when the offset changed, so a slow drag builds up until it adds up to
     * a whole row.
     */
    protected final void scrollByDrag(int x, int y) {
        if (this.dragStartTop == -1) {
            return;
        }
        int bodyHeight = getBodyHeight() - getTitleBarHeight();
        int itemCount = itemCount();
        int visibleRows = this.visibleRows;
        // No scrolling when every row fits in the visible rows.
        if (itemCount <= visibleRows) {
            return;
        }
        // The offset change is wrapped between saveSelection and commitSelection; the early
        // returns above skip both calls.
        saveSelection();
        // In the strip three scroll bar widths wide at the right edge, dragging down moves forward
        // through the list, as with a scroll bar thumb. Elsewhere the sign is reversed, so
        // dragging up moves forward, as when pushing the content.
        if (x >= getBodyWidth() - (MenuCanvas.scrollBarWidth * 3)) {
            // Drag distance maps to whole rows in proportion to the total: 40 rows, a 200 px body
            // and a 10 px drag give 40 * 10 / 200 = 2 rows, so offset + 2 * cellsPerRow. Partial rows
            // are truncated.
            int scrollY = this.scrollOffset + this.cellsPerRow * (itemCount * (y - this.pressY) / bodyHeight);
            if (scrollY != this.scrollOffset) {
                setScrollOffset(scrollY);
                if (this.scrollOffset < 0) {
                    setScrollOffset(0);
                }
                // Clamps to the last full page, cellsPerRow * (rows - visible rows).
                if (this.scrollOffset > this.items.size() - (this.cellsPerRow * visibleRows)) {
                    setScrollOffset(this.cellsPerRow * (itemCount - visibleRows));
                }
                this.pressY = y;
            }
        } else {
            // Follows the same steps as the scroll bar branch, with the drag direction reversed.
            int scrollY2 = this.scrollOffset + this.cellsPerRow * (itemCount * (this.pressY - y) / bodyHeight);
            if (scrollY2 != this.scrollOffset) {
                setScrollOffset(scrollY2);
                if (this.scrollOffset < 0) {
                    setScrollOffset(0);
                }
                if (this.scrollOffset > this.items.size() - (this.cellsPerRow * visibleRows)) {
                    setScrollOffset(this.cellsPerRow * (itemCount - visibleRows));
                }
                this.pressY = y;
            }
        }
        commitSelection();
    }

    protected final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
    }
}
