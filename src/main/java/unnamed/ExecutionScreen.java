/*
 * Builds a selectable list from a Vector of IndexedEntry items and draws optional CountdownTimer
 * rows above them. When TableCache does not yet have a row or table, the entry is shown once its
 * answer arrives. rebuildEntries puts each requested row rank in pendingIds and each table id in
 * pendingTables. tableReceived and rowReceived add the arrived lines, apply stored overrides, drop
 * the id and call checkFinished, which hides the busy icons once both lists are empty. onResume
 * ticks running timers, runs their actions and re-sends stale requests after 30 seconds, and
 * commandAction records the chosen group and closes.
 */
package unnamed;

import FenmeTor.CommandManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen that lists items and countdown timers. Rows and tables still loading are tracked in
 * pendingIds and pendingTables until their answers arrive through rowReceived and tableReceived.
 */
public class ExecutionScreen extends BaseScreen implements CommandProvider, TableListener {

    /**
     * items may be null; rebuildEntries then returns at once, drawing neither items nor timers,
     * until getItems or setItems supplies a Vector.
     */
    public ExecutionScreen(String title, ScreenState host, Vector items) {
        super(host);
        super.textList.applyTitle(title);
        this.items = items;

        //обрабатываем на этом уровне меню
        super.textList.commandMapper = this;
    }

    /**
     * Same as the first constructor, but also stores mode in textList.mode.
     */
    public ExecutionScreen(String title, ScreenState host, Vector items, byte mode) {
        super(host);
        super.textList.applyTitle(title);

        this.items = items;

        //обрабатываем на этом уровне меню
        super.textList.commandMapper = this;
        super.textList.mode = mode;
    }

    /**
     * Creates the Vector on first use, so callers always get a non-null list to add to; anything
     * added is drawn by the next rebuildEntries.
     */
    protected final Vector getItems() {
        if (this.items == null) {
            this.items = new Vector();
        }
        return this.items;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final boolean isCommandPending() {
        return this.commandPending;
    }

    protected int scrollPosition; //смещение при прокрутке
    /**
     * Maps each CountdownTimer to the ColoredLabel made for it; cleared and refilled on each
     * rebuild, and read by onResume to update the right field.
     */
    private Hashtable entryMap; //хранение связей между пунктами и полями
    /**
     * Row rank to the extra count of its RankedEntry, kept only for extra above 0; it overwrites
     * TableRow.size when the row or its table arrives.
     */
    private Hashtable entryCounts;
    /**
     * Row rank to the non-blank detail text of its RankedEntry; it overwrites TableRow.url when
     * the row or its table arrives.
     */
    private Hashtable entryNames; //имена для записей
    protected Vector pendingTables = new Vector(); //содержит записи для заполнения
    private Vector pendingIds = new Vector(); //содержит записи для заполнения
    private short rowTableId;
    /**
     * Time of the latest request; 0 means none yet, which keeps onResume from retrying.
     */
    private long lastTime = 0;
    
    /**
     * Returns early once active, so commands and rows are built only once until setItems clears
     * active.
     */
    protected boolean load() {
        if (isActive()) {
            return true;
        }

        super.textList.setCommand(CommandManager.getCommandById((short) 194), (byte) 1);
        super.textList.setCommand(CommandManager.getCommandById((short) 192), (byte) 2);

        rebuildEntries();
        super.active = true;
        return true;
    }

    /**
     * Draws the timers first, only when entries is set, then walks items in order: a RankedEntry
     * requests one table row, a PairEntry a whole table, a FlaggedEntry becomes a check item and
     * any other entry a text line. Every element of items must be an IndexedEntry or the cast
     * throws.
     */
    protected final void rebuildEntries() {
        if (this.items == null) {
            return;
        }

        if (this.entries != null) {
            if (this.entryMap == null) {
                this.entryMap = new Hashtable();
            } else {
                this.entryMap.clear();
            }

            // The list is cleared here only when timers exist; without them new rows are appended
            // to what the list already holds, which is empty after setItems.
            super.textList.removeAll();
            super.textList.lock();
            // Timer i, counting from 0, gets field id -1-i, so the third timer gets -3; its title
            // and label lines use that same id.
            int fieldId = -1;
            try {
                for (Enumeration e = this.entries.elements(); e.hasMoreElements(); ) {
                    CountdownTimer timer = (CountdownTimer) e.nextElement();
                    // Field height is the fraction times the display height; for example 0.5 * 20 =
                    // 10.
                    ColoredLabel field = new ColoredLabel(fieldId, "", new Double(timer.getFraction() * MenuCanvas.getDisplayHeight()).intValue());
                    field.setText(timer.formatTime());
                    field.setColor(timer.getColor());

                    // Only modes 0 and 1 are drawn; a timer hidden with mode 3 gets no rows but
                    // still uses up an id and a map entry.
                    if ((timer.getMode() == 0) || (timer.getMode() == 1)) {
                        if (!TextUtil.isBlank(timer.title)) {
                            super.textList.addTextLine(timer.title, timer.getColor(), 0, fieldId);
                        }
                        super.textList.add(field);
                        if (!TextUtil.isBlank(timer.label)) {
                            super.textList.addTextLine(timer.label, timer.getColor(), 0, fieldId);
                        }
                    }
                    fieldId--;
                    this.entryMap.put(timer, field);
                }
            } finally {
                // Runs even if a cast fails, so the list always leaves update mode.
                super.textList.unlock();
            }
        }
        for (Enumeration e = this.items.elements(); e.hasMoreElements(); ) {
            IndexedEntry indexed;
            if ((indexed = (IndexedEntry) e.nextElement()) instanceof RankedEntry) {
                RankedEntry ranked = (RankedEntry) indexed;
                Integer wrapped = new Integer(ranked.rank);
                // Each RankedEntry overwrites rowTableId, so only the last tableId is kept; flushPending
                // uses it for every pending row.
                this.rowTableId = (short) ranked.key;
                this.lastTime = BinaryUtils.getAdjustedTime();
                // The rank is listed before fetchRow is called, so it is already there if
                // rowReceived runs before fetchRow returns; a repeated rank is not added twice.
                if ((this.pendingIds == null) || (!this.pendingIds.contains(wrapped))) {
                    this.pendingIds.addElement(wrapped);
                }
                //запишем связь между полем и номером в таблице
                Integer rowKey = new Integer(ranked.rank);
                // An extra of 0 or less stores nothing, so the row keeps the size it arrives with.
                if (ranked.extra > 0) {
                    if (this.entryCounts == null) {
                        this.entryCounts = new Hashtable();
                    }

                    if (this.entryCounts.containsKey(rowKey)) {
                        this.entryCounts.remove(rowKey);
                    }

                    this.entryCounts.put(rowKey, new Integer(ranked.extra));
                }
                //запишем связь между полем и номером в таблице
                if (!TextUtil.isBlank(ranked.detail)) {
                    if (this.entryNames == null) {
                        this.entryNames = new Hashtable();
                    }

                    if (this.entryNames.containsKey(rowKey)) {
                        this.entryNames.remove(rowKey);
                    }

                    this.entryNames.put(rowKey, ranked.detail);
                }
                //отобразим значение
                // A null result means the row is not there yet. The busy icons stay on until
                // checkFinished sees nothing pending.
                if (TableCache.fetchRow(
                        ranked.key, ranked.rank, (byte) ranked.value, this, true) == null) {
                    super.textList.setShowIcons(true);
                }
            } else if (indexed instanceof PairEntry) {
                PairEntry pair = (PairEntry) indexed;
                // The table id is listed before fetchTable runs, so tableReceived finds it even if
                // the answer comes back during the call.
                this.addPendingTable(new Short((short) pair.key));
                
                if (TableCache.fetchTable(
                        pair.key, pair.value, this, true) == null) {
                    super.textList.setShowIcons(true);
                }
            } else if (indexed instanceof FlaggedEntry) {
                FlaggedEntry flagged = (FlaggedEntry) indexed;
                CommandManager.addCheckItem(super.textList, flagged.code, flagged.text, flagged.selected);
            } else {
                // With a non-blank detail, detail is the shown text and text goes last: text "A"
                // with detail "B" shows "B" and passes "A"; with a blank detail "A" is shown and
                // "" passed.
                CommandManager.addTextWithImage(
                        super.textList,
                        TextUtil.isBlank(indexed.detail) ? indexed.text : indexed.detail,
                        null,
                        indexed.code,
                        indexed.level,
                        indexed.extra,
                        TextUtil.isBlank(indexed.detail) ? "" : indexed.text);
            }
        }

        super.textList.selectGroup(this.scrollPosition);
    }

    /**
     * Refreshes lastTime even when the id is already pending, which restarts the 30 second retry
     * wait.
     */
    protected final void addPendingTable(Short id) {
        this.lastTime = BinaryUtils.getAdjustedTime();
        if ((pendingTables == null) || (!pendingTables.contains(id))) {
            this.pendingTables.addElement(id);
        }
    }

    // таймера
    private void applyEntryState(byte level, CountdownTimer timer, ColoredLabel row) {
        //изменим уровень, если изменился
        if (timer.getLevel() != level) {
            // Acts only on a real change, so repeated calls with the same level do not repeat
            // the key-press update.
            timer.setLevel(level);
            // Recolors the row's whole group, not just the field, with the color the timer reports
            // after setLevel.
            super.textList.setGroupColor(row.getGroup(), timer.getColor());
        }
    }

    /**
     * Each resume advances every timer in mode 0 and state 1; when tick returns true the timer
     * takes its past-zero level and its actions run, and a timer with no actions moves to mode 1
     * so it is no longer ticked here. Time text is refreshed afterwards, then the base class
     * resumes and stale requests are retried.
     */
    public void onResume() {
        //если таймера
        if (this.entries != null) {
            //заполним таймера
            for (Enumeration timers = this.entries.elements(); timers.hasMoreElements(); ) {
                CountdownTimer timer = (CountdownTimer) timers.nextElement();
                //если работаем
                if ((timer.getMode() == 0) && (timer.getState() == 1)) {
                    if (this.entryMap == null) {
                        // This return leaves onResume entirely, so super.onResume and the retry
                        // below are skipped until rebuildEntries has built entryMap.
                        return;
                    }
                    ColoredLabel field = (ColoredLabel) this.entryMap.get(timer);
                    //если есть таймер и значение
                    if (timer.tick()) {
                        if (field != null) {
                            this.applyEntryState(timer.getPastZeroLevel(), timer, field);

                            // Any exception inside, including a failed cast or an index outside
                            // entries, is swallowed and ends the actions of this timer only; its
                            // text is still refreshed below.
                            try {
                                //выполнение действий если надо
                                if (timer.actions.size() != 0) {
                                    for (Enumeration actions = timer.actions.elements();
                                         actions.hasMoreElements(); ) {
                                        //значения зависят от кода
                                        ByteValue action;
                                        // Codes: 0 does nothing, 1 recolors the field, 2 hides a
                                        // timer, 3 queues an ActionRequest, 4 restarts a timer, 5
                                        // sets this timer's level; any other code throws.
                                        switch ((action = (ByteValue) actions.nextElement()).value) {
                                            case 0:
                                                break;
                                            case 1:
                                                if (action instanceof ValueAction) {
                                                    field.setColor(((ValueAction) action).argument);
                                                }

                                                break;
                                            case 2: {
                                                // A plain ByteValue or a negative argument hides
                                                // this timer; a ValueAction with code 2 and argument
                                                // 1 hides the timer at position 1 of entries.
                                                int index = action instanceof ValueAction ? ((ValueAction) action).argument : -1;
                                                //нет индекса таймера - берем текущий
                                                if (index < 0) {
                                                    // Mode 3 keeps the timer out of the next rebuild,
                                                    // and removeGroup takes its rows off the list now.
                                                    timer.setMode((byte) 3);
                                                    super.textList.removeGroup(field.getGroup());
                                                } else {
                                                    CountdownTimer target = (CountdownTimer) this.entries.elementAt(index);
                                                    ColoredLabel targetField = (ColoredLabel) this.entryMap.get(target);
                                                    target.setMode((byte) 3);
                                                    super.textList.removeGroup(targetField.getGroup());
                                                }
                                                break;
                                            }
                                            case 3:
                                                // The argument is cast to byte, so 300 becomes 44.
                                                ActionDispatcher.enqueueSafe(
                                                        new ActionRequest((byte) ((ValueAction) action).argument, 0));
                                                break;
                                            case 4: {
                                                int index = ((ValueAction) action).argument;
                                                CountdownTimer target = (CountdownTimer) this.entries.elementAt(index);
                                                if (target.getMode() == 3) {
                                                    target.setMode((byte) 0);
                                                    this.scrollPosition = super.textList.getSelectedGroup();
                                                    // When items is set, rebuildEntries replaces every
                                                    // ColoredLabel in entryMap; field in this pass still
                                                    // holds the one read before.
                                                    this.rebuildEntries();
                                                } else if (target.getMode() == 1) {
                                                    target.setMode((byte) 0);
                                                }
                                                if (timer.getLevel() != target.getLevel()) {
                                                    SoundPlayer.play(SoundPlayer.SOUND_14);
                                                }
                                                break;
                                            }
                                            case 5:
                                                // The sound check comes before applyEntryState,
                                                // since afterwards the levels would already match.
                                                if (timer.getLevel() != (byte) ((ValueAction) action).argument) {
                                                    SoundPlayer.play(SoundPlayer.SOUND_14);
                                                }
                                                this.applyEntryState((byte) ((ValueAction) action).argument, timer, field);

                                                break;
                                            default:
                                                throw new Exception(TextUtil.fillPlaceholder("Указанное действие для индикатора не поддерживается: {0}", String.valueOf(action.value)));

                                        }
                                    }
                                } else {
                                    timer.setMode((byte) 1);
                                }
                            } catch (Exception e) { //если произошла ошибка. проигнорируем

                            }
                        }
                    }

                    if (field != null) {
                        field.setText(timer.formatTime());
                    }
                }
            }
        }

        super.onResume();

        //если повисшая инфа - перезапросим.
        if (super.textList.showIcons) {
            // Retries only while busy icons show, a request was made and more than 30000 ms have
            // passed either way; lastTime 100000 with now 131000 gives 31000, so pending ids are
            // sent again.
            if ((this.lastTime > 0) &&
                    (Math.abs(this.lastTime - BinaryUtils.getAdjustedTime()) > 30000L)) {
                if (((this.pendingIds != null) && (this.pendingIds.size() > 0)) || ((this.pendingTables != null) && (this.pendingTables.size() > 0))) {
                    this.flushPending();
                }
            }
        }
    }

    /**
     * Acts only when RequestQueue.hasPending() is true; it then re-requests every pending table
     * and row, leaves them listed until answers arrive, and resets lastTime so the next retry
     * waits another 30 seconds. Otherwise lastTime is kept, so the next resume checks again.
     */
    private void flushPending() {
        if (RequestQueue.hasPending()) {
            //пойдем по коллекциям, отправим на перезакачку
            if ((this.pendingTables != null) && (this.pendingTables.size() > 0)) {
                for (Enumeration e = this.pendingTables.elements();
                     e.hasMoreElements();
                ) {
                    final Short id = (Short) e.nextElement();

                    TableCache.getTable(id.shortValue(), null);
                }
            }
            if ((this.pendingIds != null) && (this.pendingIds.size() > 0)) {
                for (Enumeration e = this.pendingIds.elements();
                     e.hasMoreElements();
                ) {
                    final Integer index = (Integer) e.nextElement();

                    // Repeat row requests use rowTableId, row type 0 and no receiver.
                    TableCache.fetchRow(this.rowTableId, index.intValue(), (byte) 0, null, false);
                }
            }
            this.lastTime = BinaryUtils.getAdjustedTime();
        }
    }

    private int selectedIndex = -1;
    private boolean commandPending = false; //экран вышел по команде
    /**
     * In debug mode every command is ignored, including the base class handling.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (Screen.isDebug()) {
            return;
        }

        if (command == CommandManager.cmdNext) {
            int resultItem = -1;
            this.commandPending = true;
            if (super.textList.itemCount() != 0) {
                resultItem = super.textList.getSelectedGroup();
            }
            //если команда сказала не выходить тогда остаемся
            if (super.textList.getRow(super.textList.getSelected()) != null) {
                if (!super.textList.getRow(super.textList.getSelected()).isVisible()) {
                    return;
                }
            }
            // An empty list leaves resultItem at -1 and nothing happens; a non-empty list with no
            // selected group shows a message screen from resource strings 187 and 204 instead of
            // closing, and any error there is ignored.
            if (resultItem >= 0) {
                this.selectedIndex = resultItem;
                close();
            } else {
                try {
                    if (super.textList.itemCount() != 0) {
                        super.host.setScreen(new MessageScreen(super.host,
                                ResourceStore.getString((short) 187), ResourceStore.getString((short) 204)));
                    }
                } catch (Exception e) {
                }
            }
        } else if (command == CommandManager.cmdHelp) {
            // Closing with selectedIndex -1 and commandPending false tells this apart from a
            // selection.
            this.commandPending = false;
            this.selectedIndex = -1;
            close();
        }

        // Reached after close for both commands, and for every other command.
        super.commandAction(command, displayable);
    }

    /**
     * Clears the list and active so the next load rebuilds from the new items; pending lists, maps
     * and scrollPosition are kept.
     */
    public final void setItems(Vector items) {
        this.items = items;
        super.textList.removeAll();
        super.active = false;
    }

    /**
     * Timers are drawn on the next rebuildEntries, which load runs only while active is false.
     */
    public final void setEntries(Vector entries) {
        this.entries = entries;
    }

    public final void showError(String message) {
        super.textList.applyTitle(message);
    }

    public final void showErrorMessage(String text) {
        super.textList.setTitle(text);
    }

    // сметращение при прокрутке
    public final void setScrollPosition(int scrollPos) {
        this.scrollPosition = scrollPos;
    }

    /**
     * CountdownTimer elements, in the order that the index arguments of actions 2 and 4 refer to;
     * null means no timers.
     */
    private Vector entries; //таймера
    Vector items; //содержимое экрана

    private boolean started = false;

    //табле по которым нет ответа
    protected final boolean hasPendingTable(final short code) {
        if ((this.pendingTables != null) && (this.pendingTables.contains(new Short(code)))) {
            return true;
        }
        return false;
    }

    protected final boolean hasPending() {
        if (((pendingTables != null) && (pendingTables.size() > 0)) ||
                ((pendingIds != null) && (pendingIds.size() > 0))) {
            return true;
        }
        return false;
    }
    
    /**
     * Tables that are not pending, such as a second answer after a retry, are ignored. Each row
     * gets its stored count and name over its size and url and is appended as a line; the id is
     * then removed once and checkFinished runs.
     */
    public void tableReceived(final short code, ServerTable data) {
        if (this.hasPendingTable(code)) {
            for (Enumeration e = data.entries.elements();
                 e.hasMoreElements();
            ) {
                TableRow tableEntry =
                        (TableRow) e.nextElement();

                Integer rowKey = new Integer(tableEntry.id);

                if ((this.entryCounts != null) && (this.entryCounts.containsKey(rowKey))) {
                    tableEntry.size = (Integer) this.entryCounts.get(rowKey);
                }
                if ((this.entryNames != null) && (this.entryNames.containsKey(rowKey))) {
                    tableEntry.url = (String) this.entryNames.get(rowKey);
                }

                CommandManager.addTextWithImage(super.textList, tableEntry.title, null,
                        tableEntry.id, tableEntry.rank, tableEntry.size, tableEntry.url);
            }

            super.textList.selectGroup(this.scrollPosition);

            this.pendingTables.removeElementAt(
                    this.pendingTables.indexOf(new Short(code)));
            this.checkFinished();
        }
    }

    /**
     * Same as tableReceived, but for one row. The contains check keeps indexOf from returning -1.
     */
    public final void rowReceived(TableRow current) {
        final int id = current.id;
        boolean processed = (this.pendingIds != null) && (this.pendingIds.contains(new Integer(id)));
        if (processed) {
            Integer rowKey = new Integer(current.id);

            if ((this.entryCounts != null) && (this.entryCounts.containsKey(rowKey))) {
                current.size = (Integer) this.entryCounts.get(rowKey);
            }
            if ((this.entryNames != null) && (this.entryNames.containsKey(rowKey))) {
                current.url = (String) this.entryNames.get(rowKey);
            }

            CommandManager.addTextWithImage(super.textList, current.title, null,
                    current.id, current.rank, current.size, current.url);

            // Removing the rank before checkFinished lets the busy icons go off when this was the
            // last awaited item.
            this.pendingIds.removeElementAt(this.pendingIds.indexOf(rowKey));
            super.textList.selectGroup(this.scrollPosition);
            this.checkFinished();
        }
    }

    final void checkFinished() {
        if (((this.pendingIds == null) || (this.pendingIds.size() == 0)) && ((this.pendingTables == null) || (this.pendingTables.size() == 0))) {
            super.textList.setShowIcons(false);
        }
    }

    /**
     * The CommandProvider hooks return their input unchanged and getDefaultCommand returns null,
     * so commands pass through this screen as given.
     */
    public Vector filterCommands(Vector commands) {
        return commands;
    }

    public Command translateCommand(Command command) {
        return command;
    }

    public Command mapCommand(Command command) {
        return command;
    }

    public Vector addCommands(Vector commands) {
        return commands;
    }

    public Command resolveCommand(Command command) {
        return command;
    }

    public Command getDefaultCommand() {
        return null;
    }
}
