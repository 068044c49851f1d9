/*
 * Shows a list of countdown rows and ticks them once a second. load builds the menu from the start
 * and end records, then adds a title line, a ColoredLabel and a label line for each displayed row,
 * and maps every row to its label in rowItems. It starts one Timer, which runs a ScheduledTask
 * given this screen every 1000 ms, when a shown row has state 1. onCommand advances the running
 * rows, refreshes their labels and runs a row's actions when its remaining time crosses zero.
 * clearAll, run by close, cancels the timer and empties the collections, which are the caller's
 * own objects.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class CountdownScreen extends BaseScreen implements FenmeTor.CommandHandler {

    private String caption;
    /**
     * CountdownTimer rows in display order. A row's position here is the index of its label and
     * text lines, and the arguments of action codes 2 and 4 index into it.
     */
    private Vector rows;
    private Vector startRecords;
    private Vector endRecords;
    private Hashtable bindings;
    /**
     * Read by commandAction: a Command found as a key is replaced by its value before dispatch.
     * Both addCommandsToMenu calls in load fill it.
     */
    private Hashtable commandMap2;
    /**
     * One Timer for all rows, null while none runs. Only load creates it; onCommand (when rows is
     * null) and clearAll cancel it.
     */
    private Timer ticker;
    /**
     * Each CountdownTimer mapped to its ColoredLabel, hidden rows included.
     */
    private Hashtable rowItems;

    /**
     * The collections are kept by reference and not copied, so clearAll later empties the caller's
     * own objects.
     */
    public CountdownScreen(ScreenState screen, String title, Vector rows, Vector startRecords, Vector endRecords, Hashtable bindings) {
        super(screen);
        this.caption = title;
        this.startRecords = startRecords;
        this.endRecords = endRecords;
        this.bindings = bindings;
        this.rows = rows;
        this.commandMap2 = new Hashtable();
        this.rowItems = new Hashtable();
    }

    protected final boolean load() {
        // A second load returns without work, so menu commands and rows are not added twice;
        // active is set only once the build has finished.
        if (isActive()) {
            return true;
        }
        FenmeTor.CommandManager.addCommandsToMenu(this.textList, (byte) 1, (byte) 3, this.startRecords, this.bindings, this.commandMap2);
        FenmeTor.CommandManager.addCommandsToMenu(this.textList, (byte) 2, (byte) 4, this.endRecords, this.bindings, this.commandMap2);
        this.textList.setTitle(this.caption == null ? "" : this.caption);
        if (this.rows != null) {
            if (this.rowItems == null) {
                this.rowItems = new Hashtable();
            } else {
                this.rowItems.clear();
            }
            // The list is emptied before it is rebuilt, so a rebuild does not double the rows.
            this.textList.removeAll();

            int index = 0;
            Enumeration enumeration = this.rows.elements();
            while (enumeration.hasMoreElements()) {
                CountdownTimer task = (CountdownTimer) enumeration.nextElement();
                // The label index is the row's position in rows, counted for hidden rows too, so
                // the label of the third row always has index 2.
                ColoredLabel row = new ColoredLabel(index, "", MenuCanvas.getDisplayHeight() / 3);
                row.setText(task.formatTime());
                row.setColor(task.getColor());
                // Every row is mapped, including hidden ones, because actions look labels up by
                // task; mapped before the ticker below can run.
                this.rowItems.put(task, row);
                // Only modes 0 and 1 are displayed. A row in mode 3 still gets a label, so a later
                // action can add it back.
                if (task.getMode() == 0 || task.getMode() == 1) {
                    if (!TextUtil.isBlank(task.title)) {
                        this.textList.addTextLine(task.title, task.getColor(), 0, index);
                    }
                    this.textList.add(row);
                    if (!TextUtil.isBlank(task.label)) {
                        this.textList.addTextLine(task.label, task.getColor(), 0, index);
                    }
                    if (task.getState() == 1) {
                        // A single Timer serves every row with state 1, however many there are. It
                        // fires at once and then every 1000 ms. If no displayed row has state 1,
                        // no timer starts.
                        if (this.ticker == null) {
                            if (this.ticker != null) {
                                this.ticker.cancel();
                                this.ticker = null;
                            }
                            this.ticker = new Timer();
                            this.ticker.schedule(new ScheduledTask(18, this), 0L, 1000L);
                        }
                    }
                }
                index++;
            }
        }
        this.active = true;
        return true;
    }

    /**
     * commandId is not read. Only rows in mode 0 with state 1 are advanced; rows in mode 1 stay
     * shown and rows in mode 3 stay hidden, and neither is advanced here.
     */
    public final void onCommand(int commandId) {
        // Without rows there is nothing to tick, so the timer is stopped and the call ends.
        if (this.rows == null && this.ticker != null) {
            this.ticker.cancel();
            this.ticker = null;
        }
        if (this.rows == null) {
            return;
        }
        Enumeration enumeration = this.rows.elements();
        while (true) {
            if (!enumeration.hasMoreElements()) {
                return;
            }
            CountdownTimer task = (CountdownTimer) enumeration.nextElement();
            if (task.getMode() == 0 && task.getState() == 1) {
                long previous = task.remaining;
                task.addTime(1000L);
                ColoredLabel rowLabel = null;
                // A row missing from rowItems keeps its old text here.
                if (((rowLabel = (ColoredLabel) this.rowItems.get(task)) != null)) {
                    rowLabel.setText(task.formatTime());
                }
                // Actions run only when remaining crosses zero in the row's direction. With
                // direction 1 it goes from >= 0 to below 0; with direction 0, from <= 0 to above
                // 0. After that tick, previous is already past zero, so a crossing fires
                // once.
                if (previous >= 0L && task.remaining < 0L && task.getDirection() == 1
                        || previous <= 0L && task.remaining > 0L && task.getDirection() == 0) {
                    // The row switches to its past-zero level before any action runs, so the
                    // actions see, and may override, that level.
                    applyLevel(task.getPastZeroLevel(), task, rowLabel);
                    try {
                        // A row without actions only switches to mode 1.
                        if (task.actions.size() == 0) {
                            task.setMode((byte) 1);
                        } else {
                            Enumeration enumeration1 = task.actions.elements();
                            while (enumeration1.hasMoreElements()) {
                                ByteValue entry = (ByteValue) enumeration1.nextElement();
                                switch (entry.value) {
                                    case 0:
                                        break;
                                    case 1:
                                        // Code 1 recolours only the row's own label and not its
                                        // title and label lines; an entry that is not a
                                        // ValueAction leaves the colour unchanged.
                                        if (entry instanceof ValueAction) {
                                            rowLabel.setColor(((ValueAction) entry).argument);
                                        }
                                        break;
                                    case 2:
                                        // Code 2 hides a row. That is the row at argument in rows,
                                        // or this row when argument is negative or the entry is
                                        // not a ValueAction. Mode 3 also stops the row from being
                                        // advanced.
                                        CountdownTimer target = null;
                                        int targetIndex = -1;
                                        if (entry instanceof ValueAction) {
                                            targetIndex = ((ValueAction) entry).argument;
                                        }
                                        if (targetIndex >= 0) {
                                            target = (CountdownTimer) this.rows.elementAt(targetIndex);
                                            ColoredLabel targetLabel = (ColoredLabel) this.rowItems.get(target);
                                            target.setMode((byte) 3);
                                            this.textList.removeGroup(targetLabel.getIndex());
                                        } else {
                                            task.setMode((byte) 3);
                                            this.textList.removeGroup(rowLabel.getIndex());
                                        }
                                        break;
                                    case 3:
                                        // Enqueues an action whose code is argument.
                                        ActionDispatcher.enqueueSafe(new ActionRequest((byte) ((ValueAction) entry).argument, 0));
                                        break;
                                    case 4:
                                        // Code 4 brings back the row at argument. A hidden row
                                        // gets its title, label and text lines added again with
                                        // colour -1 and goes to mode 0. A row in mode 1 only goes
                                        // to mode 0, so later calls advance it if its state is 1.
                                        CountdownTimer target3 = (CountdownTimer) this.rows.elementAt(((ValueAction) entry).argument);
                                        ColoredLabel targetLabel2 = (ColoredLabel) this.rowItems.get(target3);
                                        if (target3.getMode() == 3) {
                                            if (!new StringBuffer().append(target3.title).toString().equals("") && target3.title != null) {
                                                this.textList.addTextLine(target3.title, -1, 0, targetLabel2.getIndex());
                                            }
                                            this.textList.add(targetLabel2);
                                            if (!new StringBuffer().append(target3.label).toString().equals("") && target3.label != null) {
                                                this.textList.addTextLine(target3.label, -1, 0, targetLabel2.getIndex());
                                            }
                                            target3.setMode((byte) 0);
                                        } else if (target3.getMode() == 1) {
                                            target3.setMode((byte) 0);
                                        }
                                        // A sound plays only when the two rows differ in
                                        // level.
                                        if (task.getLevel() != target3.getLevel()) {
                                            SoundPlayer.play(SoundPlayer.SOUND_14);
                                        }
                                        break;
                                    case 5:
                                        // Sets this row's level to argument, with a sound only
                                        // on a change.
                                        if (task.getLevel() != (byte) ((ValueAction) entry).argument) {
                                            SoundPlayer.play(SoundPlayer.SOUND_14);
                                        }
                                        applyLevel((byte) ((ValueAction) entry).argument, task, rowLabel);
                                        break;
                                    default:
                                        // This throw is caught below. The remaining actions of
                                        // this row are skipped, and later rows still run.
                                        throw new Exception(TextUtil.fillPlaceholder("Указанное действие для индикатора не поддерживается: {0}", String.valueOf(entry.value)));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Debug mode ignores every command. A command found in commandMap2 is swapped for its mapped
     * value before the main-command check, so both the check and the base handler see the mapped
     * command.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (Screen.isDebug()) {
            return;
        }
        Object resolved = this.commandMap2.get(command);
        if (resolved != null) {
            command = (Command) resolved;
        }
        if (FenmeTor.CommandManager.isMainCommand(command)) {
            FenmeTor.CommandManager.executeCommand(this, command);
            return;
        }
        super.commandAction(command, displayable);
    }

    /**
     * Acts only on a change, then recolours the row by its level.
     */
    private void applyLevel(byte level, CountdownTimer task, ColoredLabel item) {
        // The label index is also the group index that load gave the row's title and label lines,
        // so the whole group takes the colour for the new level.
        if (task.getLevel() != level) {
            task.setLevel(level);
            this.textList.setGroupColor(item.getIndex(), task.getColor());
        }
    }

    /**
     * The timer is cancelled first, so no further ticks are scheduled while the collections are
     * emptied. rows stays non-null, so a later onCommand would simply find it empty.
     */
    public final void clearAll() {
        if (this.ticker != null) {
            this.ticker.cancel();
            this.ticker = null;
        }
        if (this.startRecords != null) {
            this.startRecords.removeAllElements();
        }
        if (this.endRecords != null) {
            this.endRecords.removeAllElements();
        }
        if (this.bindings != null) {
            this.bindings.clear();
        }
        if (this.rows != null) {
            this.rows.removeAllElements();
        }
        if (this.commandMap2 != null) {
            this.commandMap2.clear();
        }
        if (this.rowItems != null) {
            this.rowItems.clear();
        }
    }

    /**
     * Everything is cleared before the base class closes the screen.
     */
    protected final void close() {
        clearAll();
        super.close();
    }
}
