/*
 * Scrolling canvas of ListRow rows, each built from RowFragment pieces of text or images.
 * appendWrapped splits text to the content width and feeds pieces through appendItem, which either
 * extends the last row or starts a new one. When a line is finished, an empty trailing row of the
 * same group is left to take the next piece. In scroll mode 3 the class measures and paints rows
 * itself, and moveSelection jumps the selection a group at a time. While keyLock is set, run takes
 * the paintExtra path, which draws one centred, word-wrapped resource message. lock and unlock
 * decide whether rows added from then on start visible.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rows are ListRow objects tied together by their group field. A run of rows sharing one value
 * forms a group. Groups drive selection jumps, separators and captions.
 */
public final class TextList
  extends MenuCanvas
  implements Runnable
{
  /**
   * Rows in display order. The last one may be an empty row left by an endLine, and itemCount
   * leaves that row out.
   */
  public Vector items = new Vector();
  /**
   * Maps a colour key to replacement low 24 bits. setColorOverride fills it and appendWrapped reads
   * it.
   */
  private Hashtable colorOverrides = new Hashtable();
  /**
   * Set once paintExtra has laid out the message into lines, lineOffsets, messageLineHeight and
   * lineTop. Nothing here clears it, so the layout is computed once per instance.
   */
  private boolean layoutDone = false;
  private String[] lines;
  private int[] lineOffsets;
  private int messageLineHeight;
  private int lineTop;
  /**
   * When 1, addWrapped appends " --:--" to the text unless the midlet's configFlagB is set.
   */
  public byte mode;
  /**
   * -1 means no group; selectGroup ignores -1, so restoring it leaves the selection alone.
   */
  private int savedGroup = -1;
  /**
   * Rows created while this is true get visible = false; rows that already exist are not touched.
   */
  private boolean locked = false;
  
  public TextList(String title)
  {
    super(title);
  }
  
  /**
   * For example, three rows whose last one has no fragments count as 2.
   */
  public final int itemCount()
  {
    if (this.items.isEmpty()) {
      return 0;
    }
    int i = this.items.size();
    if (((ListRow)this.items.lastElement()).getItemCount() == 0) {
      return i - 1;
    }
    return i;
  }
  
  /**
   * Indexes at or past the end give null rather than throwing, which getItemHeight and
   * moveSelection rely on.
   */
  private ListRow itemAt(int index)
  {
    if (index < this.items.size()) {
      return (ListRow)this.items.elementAt(index);
    }
    return null;
  }
  
  public final ListRow getRow(int index)
  {
    return itemAt(index);
  }
  
  public final void setGroupColor(int group, int color)
  {
    for (int i = 0; i < this.items.size(); i++) {
      if (((ListRow)this.items.elementAt(i)).getGroup() == group) {
        ((ListRow)this.items.elementAt(i)).setColor(color);
      }
    }
  }
  
  /**
   * The whole group of the selected row counts as selected, so a multi-row entry highlights as
   * one. It returns false while dirty, for hidden rows, or when the selection is out of range.
   */
  protected final boolean isSelected(int index)
  {
    int j = getSelected();j = (j < this.items.size()) && (j >= 0) ? itemAt(j).group : -1;
    if (j == -1) {
      return false;
    }
    ListRow localRow;
    if ((!this.dirty) && (itemAt(index).group == j) && ((localRow = itemAt(index)).visible)) {
      return true;
    }
    return false;
  }
  
  /**
   * Only the row's first element feeds the label. An empty row leaves the label just reset.
   */
  protected final void drawItem(int index, ItemLabel label)
  {
    ListRow localRow = itemAt(index);
    label.reset();
    if (localRow.getItemCount() == 0) {
      return;
    }
    RowFragment localFragment = localRow.getItem(0);
    label.text = localFragment.text;
    label.color = (localFragment.color & 0xFFFFFF);
    label.fontStyle = localFragment.fontStyle;
  }
  
  /**
   * Walks backward so that removing a row never shifts a row still to be checked. clampSelected
   * then pulls the selection back inside the shortened list.
   */
  public final void removeGroup(int group)
  {
    for (int i = this.items.size() - 1; i >= 0; i--) {
      if (((ListRow)this.items.elementAt(i)).getGroup() == group)
      {
        this.items.removeElementAt(i);
        repaintUnlessSuspended();
      }
    }
    clampSelected();
  }
  
  public final void removeAll()
  {
    this.items.removeAllElements();
    setSelected(0);
    repaintUnlessSuspended();
  }
  
  public final void add(ListRow row)
  {
    add(row, true);
  }
  
  /**
   * A previous last row whose text is exactly "\n" is dropped before the new row goes in. With
   * endLine, an empty row carrying the new row's group, offsetMinutes and spacing is appended
   * after it.
   */
  public final void add(ListRow row, boolean endLine)
  {
    if (this.items.size() > 0)
    {
      StringBuffer localStringBuffer = new StringBuffer();
      ((ListRow)this.items.lastElement()).appendText(localStringBuffer);
      if (localStringBuffer.toString().equals("\n")) {
        this.items.removeElement(this.items.lastElement());
      }
    }
    row.visible = (!this.locked);
    this.items.addElement(row);
    if (endLine) {
      addItem(row.getGroup(), row.offsetMinutes, row.spacing);
    }
  }
  
  /**
   * The fragment joins the last row when that row has the same group or is still empty; an empty
   * row of another group is reused and takes over the new group. caption is overwritten only when
   * it is not blank, and offsetMinutes and spacing only when they are positive.
   */
  private void appendItem(String text, int color, int fontStyle, int group, boolean endLine, char separator, int offsetMinutes, int spacing, String caption)
  {
    RowFragment localFragment = new RowFragment();
    localFragment.text = text;
    localFragment.setColor(color);
    localFragment.fontStyle = ((short)fontStyle);
    ListRow localRow;
    if (this.items.isEmpty())
    {
      this.items.addElement(new ListRow());
      localRow = (ListRow)this.items.lastElement();
    }
    else if ((localRow = (ListRow)this.items.lastElement()).group != group)
    {
      if (localRow.items.size() > 0)
      {
        this.items.addElement(new ListRow());
        localRow = (ListRow)this.items.lastElement();
      }
    }
    if (!TextUtil.isBlank(caption)) {
      localRow.caption = caption;
    }
    localRow.visible = (!this.locked);
    localRow.addItem(localFragment);
    localRow.group = group;
    if (offsetMinutes > 0) {
      localRow.offsetMinutes = offsetMinutes;
    }
    if (spacing > 0) {
      localRow.spacing = spacing;
    }
    if (endLine)
    {
      ListRow localRow2 = new ListRow();
      localRow2.group = group;
      localRow2.visible = (!this.locked);
      this.items.addElement(localRow2);
    }
  }
  
  public final void addText(String text)
  {
    appendItem(text, getTextColor(), 0, -1, true, '\000', 0, 0, "");
    repaintUnlessSuspended();
  }
  
  /**
   * In scroll mode 3 a row is as tall as its measured content, but never shorter than one item
   * line. An index past the end gives 1, and any Throwable while measuring gives 0.
   */
  public final int getItemHeight(int index)
  {
    int i;
    try
    {
      int j;
      if (this.scrollMode != 3) {
        i = super.getItemHeight(index);
      } else if (index >= this.items.size()) {
        i = 1;
      } else if ((j = itemAt(index).measureHeight(getFontSize())) > (i = getItemLineHeight())) {
        i = j;
      } else {
        i = getItemLineHeight();
      }
    }
    catch (Throwable localThrowable)
    {
      i = 0;
    }
    return i;
  }
  
  /**
   * With a null Graphics nothing is laid out or drawn. The width is the screen width minus
   * padding, and words are joined greedily while both the line and the line plus the next word
   * stay narrower than that. Each line is centred horizontally: a 120-pixel line in a 200-pixel
   * width starts at 40. lineTop centres the whole block between top and the bottom bar, never
   * going above top.
   */
  protected final boolean paintExtra(Graphics g, int top)
  {
    if (g != null)
    {
      int width = MenuCanvas.getScreenWidth() - this.padding;
      if (!this.layoutDone)
      {
        Font font = getFontFor(1);
        this.messageLineHeight = font.getHeight();
        String message = ResourceStore.getString((short)296);
        Vector lineList = new Vector();
        Vector offsetList = new Vector();
        if (!TextUtil.isBlank(message))
        {
          String[] words = TextUtil.split(message, ' ');
          int w = 0;
          for (boolean done = false; !done; done = w >= words.length) {
            String line = words[w];
            while ((w < words.length) && (font.stringWidth(line) < width) && (font.stringWidth(new StringBuffer().append(line).append(' ').append(w == words.length - 1 ? "" : words[(w + 1)]).toString()) < width))
            {
              line = new StringBuffer().append(line).append(' ').append(w == words.length - 1 ? "" : words[(w + 1)]).toString();w++;
            }
            if (!TextUtil.isBlank(line))
            {
              lineList.addElement(line);
              offsetList.addElement(new Integer((width - font.stringWidth(line)) / 2));
            }
            w++;
          }
        }
        this.lines = new String[lineList.size()];
        this.lineOffsets = new int[lineList.size()];
        this.lineTop = Math.max(0, (MenuCanvas.getScreenHeight() - getBottomBarHeight() - top - lineList.size() * this.messageLineHeight) / 2);
        for (int index = 0; index < lineList.size(); index++)
        {
          this.lines[index] = ((String)lineList.elementAt(index));
          this.lineOffsets[index] = ((Integer)offsetList.elementAt(index)).intValue();
        }
        this.layoutDone = true;
      }
      g.setColor(this.textColor);
      int y = top + this.lineTop;
      for (int index = 0; index < this.lines.length; index++)
      {
        g.drawString(this.lines[index], this.lineOffsets[index], y, 20);
        y += this.messageLineHeight;
      }
      return true;
    }
    return true;
  }
  
  /**
   * Outside scroll mode 3 the superclass paints. paintMode 1 tells the row to draw itself as
   * selected.
   */
  protected final void paintContents(Graphics g, int index, int left, int top, int right, int bottom, int paintMode)
  {
    if (this.scrollMode != 3)
    {
      super.paintContents(g, index, left, top, right, bottom, paintMode);
    }
    else
    {
      ListRow localRow = itemAt(index);
      // Draws a separator one pixel above a row that starts a new group, inset by twice the
      // padding on both sides. This happens only when groupSeparators is set and not dirty.
      if ((index != 0) && (itemAt(index - 1).group != localRow.group) && (MenuCanvas.groupSeparators) && (!this.dirty))
      {
        g.setColor(this.borderColor);
        g.drawLine(left + 2 * this.padding, top - 1, right - 2 * this.padding, top - 1);
      }
      if (localRow != null) {
        localRow.paintItems(this.padding, top, right - left, g, getFontSize(), this, paintMode == 1);
      }
    }
  }
  
  /**
   * Up or down moves by groups, at most steps rows in total, where steps is half the visible rows
   * (100 px / 10 px spacing / 2 = 5). The first loop walks until it enters a different group, or
   * stops at the list bounds or an invisible row. Unless the edge-row check below sets stay, the
   * second loop keeps going in the same direction until just before the group changes again. The
   * selection therefore lands on the far edge of the new group in the direction of travel. Other
   * diffs go to the superclass.
   */
  protected final void moveSelection(int diff, boolean paramBoolean)
  {
    int steps = getVisibleHeight() / getItemSpacing() / 2;
    switch (diff)
    {
    case -1: 
    case 1: 
      int group = getSelectedGroup();
      int count = itemCount();
      saveSelection();
      for (; steps > 0; steps--)
      {
        this.selected += diff;
        ListRow localRow;
        if ((this.selected < 0) || (this.selected >= count) || (!isItemVisible(this.selected)) || ((localRow = itemAt(this.selected)) == null)) {
          break;
        }
        if (group != localRow.group)
        {
          group = localRow.group;
          break;
        }
      }
      boolean stay;
      // stay is set when the new row is off screen but shares its group with the row at the saved
      // top (moving down) or one past the saved visible range (moving up). In that case the
      // selection is not extended further.
      if ((steps != 0) && (this.selected >= 0) && (this.selected < count))
      {
        stay = false;
        if (!isItemVisible(this.selected))
        {
          ListRow edgeRow = itemAt(diff > 0 ? getSavedTop() : getSavedTop() + getVisibleCount());
          ListRow newRow = itemAt(this.selected);
          if ((edgeRow != null) && (newRow != null) && (edgeRow.getGroup() == newRow.getGroup())) {
            stay = true;
          }
        }
        if (!stay) {
          for (; steps > 0; steps--)
          {
            this.selected += diff;
            if ((this.selected < 0) || (this.selected >= count))
            {
              this.selected -= diff;
              break;
            }
            if (group != itemAt(this.selected).group)
            {
              this.selected -= diff;
              break;
            }
          }
        }
      }
      clampSelected();
      scrollIntoView();
      scrollIntoView();
      commitSelection();
      return;
    }
    super.moveSelection(diff, paramBoolean);
  }
  
  /**
   * Selects the first row of the group. If no row matches, the selection does not change.
   */
  public final void selectGroup(int group)
  {
    if (group == -1) {
      return;
    }
    int i = this.items.size();
    for (int j = 0; j < i; j++) {
      if (itemAt(j).group == group)
      {
        setSelected(j);
        return;
      }
    }
  }
  
  /**
   * type 0 gives the selected row's offsetMinutes and type 1 its spacing. Any other type, or no
   * valid selection, gives 0.
   */
  public final int getSelectedValue(int type)
  {
    int i;
    if ((i = getSelected()) >= 0 && i < this.items.size())
    {
      if (type == 0) {
        return itemAt(i).offsetMinutes;
      }
      if (type == 1) {
        return itemAt(i).spacing;
      }
      return 0;
    }
    return 0;
  }
  
  public final String getSelectedCaption()
  {
    int i;
    if ((i = getSelected()) >= 0 && i < this.items.size()) {
      return itemAt(i).caption;
    }
    return "";
  }
  
  /**
   * Returns the first element that is a CheckItem in the selected group, or null if there is none.
   */
  public final CheckItem getSelectedClock()
  {
    int i = getSelectedGroup();
    Enumeration localEnumeration = this.items.elements();
    Object localObject;
    do
    {
      if (!localEnumeration.hasMoreElements()) {
        return null;
      }
    } while (((localObject = localEnumeration.nextElement()) == null) || (!(localObject instanceof CheckItem)) || (((CheckItem)localObject).getGroup() != i));
    return (CheckItem)localObject;
  }
  
  public final int getSelectedGroup()
  {
    int i;
    if ((i = getSelected()) >= 0 && i < this.items.size()) {
      return itemAt(i).group;
    }
    return -1;
  }
  
  /**
   * A change of text colour is pushed into every row, replacing colours set earlier through
   * setGroupColor.
   */
  public final void setColors(int titleTextColor, int baseColor, int backColor, int highlightColor, int textColor, int borderColor, short alphaTop, short alphaBottom)
  {
    if (getTextColor() != textColor)
    {
      Enumeration localEnumeration = this.items.elements();
      while (localEnumeration.hasMoreElements()) {
        ((ListRow)localEnumeration.nextElement()).setColor(textColor);
      }
    }
    super.setColors(titleTextColor, baseColor, backColor, highlightColor, textColor, borderColor, alphaTop, alphaBottom);
  }
  
  public final TextList addItem(int group)
  {
    return addItem(group, 0, 0);
  }
  
  /**
   * Appends an empty row and returns this, so calls can be chained.
   */
  public final TextList addItem(int group, int offsetMinutes, int spacing)
  {
    ListRow row = new ListRow();
    row.group = group;
    row.visible = (!this.locked);
    row.offsetMinutes = offsetMinutes;
    row.spacing = spacing;
    this.items.addElement(row);
    return this;
  }
  
  /**
   * frames must hold at least one image, because frames[0] is measured. If the last row's content
   * plus that frame would be wider than contentWidth, the image goes on a fresh row of the same
   * group.
   */
  public final TextList addImage(Image[] frames, byte[] holds, String text, int group)
  {
    if (this.items.isEmpty()) {
      this.items.addElement(new ListRow());
    }
    ListRow localRow;
    // A last row that holds content of another group stays as it is, and a new row is started.
    if (((ListRow)this.items.lastElement()).group != group && ((ListRow)this.items.lastElement()).getItemCount() > 0) {
      addItem(group, 0, 0);
    }
    (localRow = (ListRow)this.items.lastElement()).group = group;
    if (localRow.totalSize(getFontSize()) + frames[0].getWidth() > contentWidth())
    {
      addItem(group, 0, 0);
      localRow = (ListRow)this.items.lastElement();
    }
    localRow.visible = (!this.locked);
    RowFragment localFragment;
    (localFragment = new RowFragment()).images = frames;
    localFragment.frameHolds = null;
    localFragment.text = text;
    localRow.addItem(localFragment);
    return this;
  }
  
  /**
   * Body width minus the scroll bar and padding on both sides; for example, 240 - 6 - 2*4 = 226.
   */
  private int contentWidth()
  {
    return getBodyWidth() - MenuCanvas.scrollBarWidth - (this.padding << 1);
  }
  
  /**
   * Splits text into rows no wider than width, pulling complete segments out of normalized and
   * passing them to appendItem. A segment grows across spaces and is measured only at a space, a
   * newline or the last character. A segment that fits and ends in a newline or the last character
   * is emitted. A segment that overflows is cut at its last space when it is narrower than a full
   * row. With no space and a partly filled row, a new row is started and the segment rescanned;
   * with no space and a segment wider than a full row, it is cut character by character.
   */
  private void appendWrapped(String text, int color, int fontStyle, int group, int width, int offsetMinutes, int spacing, String caption)
  {
    int segmentWidth = 0;
    String segment = null;
    if (text == null) {
      return;
    }
    // -1 selects the current text colour. A colour with a non-zero top byte is looked up as a
    // whole in colorOverrides and keeps its top byte: 0x01FF0000 with override 0x00FF00 becomes
    // 0x0100FF00.
    if (color == -1) {
      color = getTextColor();
    } else if ((color & 0xFF000000) != 0)
    {
      Object localObject1;
      if ((localObject1 = (Integer)this.colorOverrides.get(new Integer(color))) != null) {
        color = color & 0xFF000000 | ((Integer)localObject1).intValue();
      }
    }
    // CRLF and lone CR both become LF, so only '\n' marks a forced line break below.
    String crlfReplaced = TextUtil.replaceAll(text, "\r\n", "\n");
    String normalized = TextUtil.replaceAll(crlfReplaced, "\r", "\n");
    Font font = getFontFor(fontStyle);
    boolean hasRows = !this.items.isEmpty();
    ListRow localRow;
    // free is the width still free on the current row.
    int free = (hasRows) && ((localRow = (ListRow)this.items.lastElement()).group == group) ? this.items.isEmpty() ? width : width - ((ListRow)this.items.lastElement()).totalSize(getFontSize()) : width;
    int segmentStart = 0;
    // segmentStart starts the pending segment; lastSpace is the last space inside it, or -1 if none.
    int lastSpace = -1;
    int length = normalized.length();
    int pos = 0;
    while (pos < length)
    {
      char c = normalized.charAt(pos);
      int isSpace = c == ' ' ? 1 : 0;
      int isNewline = c == '\n' ? 1 : 0;
      int isLast = pos == length - 1 ? 1 : 0;
      int wrapAtSpace = 0;
      // On a last character that is not a newline, pos is advanced first so the substring includes
      // it.
      if ((isLast != 0) && (isNewline == 0)) {
        pos++;
      }
      if ((isNewline != 0) || (isLast != 0) || (isSpace != 0))
      {
        segment = normalized.substring(segmentStart, pos);
        segmentWidth = font.stringWidth(segment);
      }
      // Spaces that still fit only record lastSpace and move on. Only an overflow, a newline or
      // the end of text leads to emitting anything.
      if (((isNewline == 0) && (isLast == 0)) || (segmentWidth > free))
      {
        if (((isNewline != 0) || (isLast != 0) || (isSpace != 0)) && (segmentWidth > free))
        {
          if ((segmentWidth < width) && (lastSpace != -1))
          {
            wrapAtSpace = 1;
          }
          else if ((width != free) && (lastSpace == -1))
          {
            // The partly filled row cannot take this unbroken segment, so a fresh row is started
            // and scanning restarts at segmentStart with a full width free.
            addItem(group, 0, 0);
            pos = segmentStart;
            free = width;
            lastSpace = -1;
            continue;
          }
        }
        if (((isNewline != 0) || (isLast != 0) || (isSpace != 0)) && (segmentWidth > width) && (wrapAtSpace == 0))
        {
          if (lastSpace == -1)
          {
            // Shortens the segment one character at a time until it fits free. The fitting prefix
            // is emitted with endLine, and scanning resumes where it stopped.
            for (; pos > 0; pos--)
            {
              segment = normalized.substring(segmentStart, pos);
              if (font.stringWidth(segment) <= free) {
                break;
              }
            }
            appendItem(segment, color, fontStyle, group, true, '\000', offsetMinutes, spacing, caption);
            free = width;
            segmentStart = pos;
            lastSpace = -1;
            continue;
          }
          wrapAtSpace = 1;
        }
        if (wrapAtSpace != 0)
        {
          // Emits the text up to the last space, without the space, and resumes just after it on a
          // full-width row.
          appendItem(normalized.substring(segmentStart, lastSpace), color, fontStyle, group, true, ' ', offsetMinutes, spacing, caption);
          segmentStart = pos = lastSpace + 1;
          free = width;
          lastSpace = -1;
          continue;
        }
        if (isSpace != 0) {
          lastSpace = pos;
        }
        pos++;
        continue;
      }
      // The emitted segment never includes the newline character. A newline also ends the row with
      // endLine, and pos++ skips past it.
      appendItem(segment, color, fontStyle, group, isNewline != 0, isNewline != 0 ? '\n' : ' ', offsetMinutes, spacing, caption);
      free = width;
      pos++;
      segmentStart = pos;
      lastSpace = -1;
    }
  }
  
  /**
   * Wraps to contentWidth and repaints once after all pieces are added.
   */
  public final TextList addWrapped(String text, int color, int fontStyle, int group, int offsetMinutes, int spacing, String caption)
  {
    if (this.mode == 1) {
      if (!FenmeTorMidlet.getInstance().configFlagB) {
        text = new StringBuffer().append(text).append(' ').append("--:--").toString();
      }
    }
    appendWrapped(text, color, fontStyle, group, contentWidth(), offsetMinutes, spacing, caption);
    repaintUnlessSuspended();
    return this;
  }
  
  public final TextList addTextLine(String text, int color, int fontStyle, int group)
  {
    return addWrapped(text, color, fontStyle, group, 0, 0, "");
  }
  
  /**
   * Calls the painting paths with a null Graphics. With keyLock set, paintExtra returns at once
   * because Graphics is null.
   */
  public final void run()
  {
    getBottomBarHeight();
    if (!MenuCanvas.keyLock) {
      paintItems(null, getTitleBarHeight(), (byte)4, -1, -1, -1, -1);
    } else {
      paintExtra(null, getTitleBarHeight());
    }
  }
  
  /**
   * Does anything only when color differs from the stored override, with a missing entry counting
   * as -1. The mask is applied to rows below itemCount, so a trailing empty row is skipped, and
   * appendWrapped uses the new value for later text.
   */
  public final void setColorOverride(int colorClass, int color)
  {
    Integer localInteger = new Integer(colorClass);
    Object localObject;
    if (color != ((localObject = (Integer)this.colorOverrides.get(localInteger)) == null ? -1 : ((Integer)localObject).intValue()))
    {
      for (int i = itemCount() - 1; i >= 0; i--) {
        itemAt(i).applyColorMask(colorClass, color);
      }
      this.colorOverrides.put(localInteger, new Integer(color));
    }
  }
  
  /**
   * Remembers the selected group; restoreSelectedGroup later reselects that group's first row.
   */
  public final void saveSelectedGroup()
  {
    this.savedGroup = getSelectedGroup();
  }
  
  public final void restoreSelectedGroup()
  {
    selectGroup(this.savedGroup);
  }
  
  /**
   * Only rows added after this call start invisible; unlock does not reveal them again.
   */
  public final void lock()
  {
    this.locked = true;
  }
  
  public final void unlock()
  {
    this.locked = false;
  }
}
