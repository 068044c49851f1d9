package unnamed;

import FenmeTor.CommandManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen that lists items and countdown timers. Rows and tables still loading are tracked in
 * pendingIds and pendingShorts until their answers arrive through handleMessage and handleEvent.
 */
public class ExecutionScreen extends BaseScreen implements CommandProvider, PacketHandler {

    public ExecutionScreen(String paramsKey, ScreenState parentScreen, Vector capabilities) {
        super(parentScreen);
        super.textList.applyTitle(paramsKey);
        this.items = capabilities;

        //обрабатываем на этом уровне меню
        super.textList.commandMapper = this;
    }

    /**
     * Same as the first constructor, but also stores b_mode in textList.mode.
     */
    public ExecutionScreen(String paramsKey, ScreenState parentScreen, Vector capabilities, byte b_mode) {
        super(parentScreen);
        super.textList.applyTitle(paramsKey);

        this.items = capabilities;

        //обрабатываем на этом уровне меню
        super.textList.commandMapper = this;
        super.textList.mode = b_mode;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one, which is then kept.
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
    private Hashtable entryMap; //хранение связей между пунктами и полями
    private Hashtable entryCounts;
    private Hashtable entryNames; //имена для записей
    protected Vector pendingShorts = new Vector(); //содержит записи для заполнения
    private Vector pendingIds = new Vector(); //содержит записи для заполнения
    private short kind;
    private long lastTime = 0;
    
    /**
     * Runs its setup only once while active; setItems clears active so the next load rebuilds.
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
     * Builds timers first, then items. The list ends at the saved scroll offset.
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

            super.textList.removeAll();
            super.textList.lock();
            // Timer fields get ids counting down from -1, so the first timer is -1 and the second
            // is -2.
            int v_id = -1;
            try {
                for (Enumeration esomItems = this.entries.elements(); esomItems.hasMoreElements(); ) {
                    CountdownTimer widget = (CountdownTimer) esomItems.nextElement();
                    // Field height is the fraction times the display height; for example 0.5 * 20 =
                    // 10.
                    ColoredLabel v_LcdGraphicField = new ColoredLabel(v_id, "", new Double(widget.getFraction() * MenuCanvas.getDisplayHeight()).intValue());
                    v_LcdGraphicField.setText(widget.formatTime());
                    v_LcdGraphicField.setColor(widget.getRemainingSeconds());

                    // Only modes 0 and 1 are drawn, but every timer is still put in entryMap so
                    // onResume can find its field.
                    if ((widget.getMode() == 0) || (widget.getMode() == 1)) {
                        if (!TextUtil.isBlank(widget.title)) {
                            super.textList.addTextLine(widget.title, widget.getRemainingSeconds(), 0, v_id);
                        }
                        super.textList.add(v_LcdGraphicField);
                        if (!TextUtil.isBlank(widget.label)) {
                            super.textList.addTextLine(widget.label, widget.getRemainingSeconds(), 0, v_id);
                        }
                    }
                    v_id--;
                    this.entryMap.put(widget, v_LcdGraphicField);
                }
            } finally {
                // Runs even if a cast fails, so the list always leaves update mode.
                super.textList.unlock();
            }
        }
        for (Enumeration esomItems = this.items.elements(); esomItems.hasMoreElements(); ) {
            IndexedEntry indexed;
            short v_ShortValue;
            // RankedEntry loads one row, PairEntry loads a table, FlaggedEntry becomes a check
            // item, and anything else is shown as text at once.
            if ((indexed = (IndexedEntry) esomItems.nextElement()) instanceof RankedEntry) {
                RankedEntry s_id_type = (RankedEntry) indexed;
                v_ShortValue = (short) s_id_type.key;
                Integer wrapped = new Integer(s_id_type.rank);
                short v_shortValue = v_ShortValue;
                ExecutionScreen _this = this;
                // Each RankedEntry overwrites kind, so only the last tableId is kept; flushPending
                // uses it for every pending row.
                _this.kind = v_shortValue;
                _this.lastTime = BinaryUtils.getAdjustedTime();
                // A rank already waiting is not added twice, so one answer clears it.
                if ((_this.pendingIds == null) || (!_this.pendingIds.contains(wrapped))) {
                    _this.pendingIds.addElement(wrapped);
                }
                //запишем связь между полем и номером в таблице
                Integer v_rowKey = new Integer(s_id_type.rank);
                // Stored counts and names replace size and url on the row when its answer arrives.
                if (s_id_type.extra > 0) {
                    if (this.entryCounts == null) {
                        this.entryCounts = new Hashtable();
                    }

                    if (this.entryCounts.containsKey(v_rowKey)) {
                        this.entryCounts.remove(v_rowKey);
                    }

                    this.entryCounts.put(v_rowKey, new Integer(s_id_type.extra));
                }
                //запишем связь между полем и номером в таблице
                if (!TextUtil.isBlank(s_id_type.detail)) {
                    if (this.entryNames == null) {
                        this.entryNames = new Hashtable();
                    }

                    if (this.entryNames.containsKey(v_rowKey)) {
                        this.entryNames.remove(v_rowKey);
                    }

                    this.entryNames.put(v_rowKey, s_id_type.detail);
                }
                //отобразим значение
                RecordEntry s_id_type_value_type;
                // A null result means the row is not there yet. The busy icons stay on until
                // checkFinished sees nothing pending.
                if ((s_id_type_value_type = TableCache.fetchRow(
                        s_id_type.key, s_id_type.rank, (byte) s_id_type.value, this, true)) == null) {
                    super.textList.setShowIcons(true);
                }
            } else if (indexed instanceof PairEntry) {
                PairEntry idtable = (PairEntry) indexed;
                this.addPendingShort(new Short((short) idtable.key));
                
                ItemList2 listDef;
                if ((listDef = TableCache.fetchTable(
                        idtable.key, idtable.value, this, true)) == null) {
                    super.textList.setShowIcons(true);
                }
            } else if (indexed instanceof FlaggedEntry) {
                FlaggedEntry status = (FlaggedEntry) indexed;
                CommandManager.addCheckItem(super.textList, status.code, status.text, status.selected);
            } else {
                // With a non-blank detail, detail becomes the main text and text the secondary
                // one; otherwise text is shown with an empty secondary.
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
     * Stamps lastTime so the 30-second re-request in onResume counts from the latest request.
     * Duplicates are ignored.
     */
    protected final void addPendingShort(Short id) {
        this.lastTime = BinaryUtils.getAdjustedTime();
        if ((pendingShorts == null) || (!pendingShorts.contains(id))) {
            this.pendingShorts.addElement(id);
        }
    }

    // таймера
    private void applyEntryState(byte b_visible, CountdownTimer n_enum, ColoredLabel v_LcdGraphicField) {
        //изменим видимость если изменились
        if (n_enum.getVisible() != b_visible) {
            // Acts only on a real change, so repeated calls with the same visibility do not repeat
            // the key-press update.
            n_enum.setVisible(b_visible);
            super.textList.setGroupColor(v_LcdGraphicField.getGroup(), n_enum.getRemainingSeconds());
        }
    }

    /**
     * Advances running timers (mode 0, state 1), applies their actions, then re-requests data that
     * has been pending too long.
     */
    public void onResume() {
        //если таймера
        if (this.entries != null) {
            //заполним таймера
            for (Enumeration esomTimers = this.entries.elements(); esomTimers.hasMoreElements(); ) {
                CountdownTimer n_enum = (CountdownTimer) esomTimers.nextElement();
                //если работаем
                if ((n_enum.getMode() == 0) && (n_enum.getState() == 1)) {
                    if (this.entryMap == null) {
                        // Leaves the whole method, so super.onResume and the re-request check are
                        // skipped as well.
                        return;
                    }
                    ColoredLabel v_LcdGraphicField = (ColoredLabel) this.entryMap.get(n_enum);
                    //если есть таймер и значение
                    if (n_enum.tick()) {
                        if (v_LcdGraphicField != null) {
                            this.applyEntryState(n_enum.isExpired(), n_enum, v_LcdGraphicField);

                            final ColoredLabel v_LcdGraphicField2 = v_LcdGraphicField;
                            final CountdownTimer n_enum2 = n_enum;
                            final ExecutionScreen screen = this;
                            try {
                                //выполнение действий если надо
                                if (n_enum2.modifiers.size() != 0) {
                                    for (Enumeration esomActions = n_enum2.modifiers.elements();
                                         esomActions.hasMoreElements(); ) {
                                        //значения зависят от кода
                                        ByteValue condition;
                                        switch ((condition = (ByteValue) esomActions.nextElement()).value) {
                                            case 0:
                                                break;
                                            case 1:
                                                if (condition instanceof ValueAction) {
                                                    v_LcdGraphicField2.setColor(((ValueAction) condition).value2);
                                                }

                                                break;
                                            case 2: {
                                                int v_i = condition instanceof ValueAction ? ((ValueAction) condition).value2 : -1;
                                                //нет индекса таймера - берем текущий
                                                if (v_i < 0) {
                                                    n_enum2.setMode((byte) 3);
                                                    ((BaseScreen) screen).textList.removeGroup(v_LcdGraphicField2.getGroup());
                                                } else {
                                                    CountdownTimer v_timer = (CountdownTimer) screen.entries.elementAt(v_i);
                                                    ColoredLabel v_LcdGraphicField4 = (ColoredLabel) screen.entryMap.get(v_timer);
                                                    v_timer.setMode((byte) 3);
                                                    ((BaseScreen) screen).textList.removeGroup(v_LcdGraphicField4.getGroup());
                                                }
                                                break;
                                            }
                                            case 3:
                                                ActionDispatcher.enqueueSafe(
                                                        new ActionRequest((byte) ((ValueAction) condition).value2, 0));
                                                break;
                                            case 4: {
                                                // Codes 3 to 5 cast to ValueAction, so a plain
                                                // ByteValue, or an index outside entries, throws and
                                                // is swallowed below.
                                                int v_index = ((ValueAction) condition).value2;
                                                CountdownTimer modtimer = (CountdownTimer) screen.entries.elementAt(v_index);
                                                if (modtimer.getMode() == 3) {
                                                    modtimer.setMode((byte) 0);
                                                    // The scroll offset is saved before the rebuild,
                                                    // because rebuildEntries ends by scrolling back to
                                                    // it.
                                                    screen.scrollPosition = ((BaseScreen) screen).textList.getSelectedGroup();
                                                    screen.rebuildEntries();
                                                } else if (modtimer.getMode() == 1) {
                                                    modtimer.setMode((byte) 0);
                                                }
                                                if (n_enum2.getVisible() != modtimer.getVisible()) {
                                                    SoundPlayer.play(SoundPlayer.SOUND_14);
                                                }
                                                break;
                                            }
                                            case 5:
                                                if (n_enum2.getVisible() != (byte) ((ValueAction) condition).value2) {
                                                    SoundPlayer.play(SoundPlayer.SOUND_14);
                                                }
                                                screen.applyEntryState((byte) ((ValueAction) condition).value2, n_enum2, v_LcdGraphicField2);

                                                break;
                                            default:
                                                throw new Exception(TextUtil.fillPlaceholder("Указанное действие для индикатора не поддерживается: {0}", String.valueOf(condition.value)));

                                        }
                                    }
                                } else {
                                    // With no actions, the timer moves to mode 1 when tick()
                                    // returns true.
                                    n_enum2.setMode((byte) 1);
                                }
                            } catch (Exception e) { //если произошла ошибка. проигнорируем

                            }
                        }
                    }

                    // The text is refreshed on every resume, even when tick() returns false.
                    if (v_LcdGraphicField != null) {
                        v_LcdGraphicField.setText(n_enum.formatTime());
                    }
                }
            }
        }

        super.onResume();

        //если повисшая инфа - перезапросим.
        if (super.textList.showIcons) {
            // Re-requests when busy and more than 30000 ms (30 s) have passed since the last
            // request. abs also catches a clock that moved backward.
            if ((this.lastTime > 0) &&
                    (Math.abs(this.lastTime - BinaryUtils.getAdjustedTime()) > 30000L)) {
                if (((this.pendingIds != null) && (this.pendingIds.size() > 0)) || ((this.pendingShorts != null) && (this.pendingShorts.size() > 0))) {
                    this.flushPending();
                }
            }
        }
    }

    /**
     * Sends only when RequestQueue.hasPending() is true. Otherwise lastTime is kept, so the next
     * resume tries again.
     */
    private void flushPending() {
        if (RequestQueue.hasPending()) {
            //пойдем по коллекциям, отправим на перезакачку
            if ((this.pendingShorts != null) && (this.pendingShorts.size() > 0)) {
                for (Enumeration esomLoads = this.pendingShorts.elements();
                     esomLoads.hasMoreElements();
                ) {
                    final Short f_id = (Short) esomLoads.nextElement();

                    TableCache.getTable(f_id.shortValue(), null);
                }
            }
            if ((this.pendingIds != null) && (this.pendingIds.size() > 0)) {
                for (Enumeration esomLoads = this.pendingIds.elements();
                     esomLoads.hasMoreElements();
                ) {
                    final Integer index = (Integer) esomLoads.nextElement();

                    // Repeat row requests use kind, row type 0 and no receiver.
                    TableCache.fetchRow(this.kind, index.intValue(), (byte) 0, null, false);
                }
            }
            this.lastTime = BinaryUtils.getAdjustedTime();
        }
    }

    private int selectedIndex = -1;
    private boolean commandPending = false; //экран вышел по команде
    /**
     * Next with a selection closes with that index. Next with no selection shows a message if the
     * list has items. Help closes with index -1. super.commandAction runs in every case except the
     * stay-open return.
     */
    public void commandAction(Command screen, Displayable arg1) {
        if (Screen.isDebug()) {
            return;
        }

        if (screen == CommandManager.cmdNext) {
            int resultItem = -1;
            // Set before the exit check, so it stays true even when the selected command keeps the
            // screen open.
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
            if (resultItem >= 0) {
                this.selectedIndex = resultItem;
                close();
            } else {
                try {
                    if (super.textList.itemCount() != 0) {
                        MessageScreen v_screenrMessage = new MessageScreen(super.host,
                                ResourceStore.getString((short) 187), ResourceStore.getString((short) 204));

                        super.host.setScreen(v_screenrMessage);
                    }
                } catch (Exception e) {
                }
            }
        } else if (screen == CommandManager.cmdHelp) {
            this.commandPending = false;
            this.selectedIndex = -1;
            close();
        }

        super.commandAction(screen, arg1);
    }

    /**
     * Clears active so the next load builds the list again.
     */
    public final void setItems(Vector items) {
        this.items = items;
        super.textList.removeAll();
        super.active = false;
    }

    public final void setEntries(Vector entries) {
        this.entries = entries;
    }

    public final void showError(String message) {
        super.textList.applyTitle(message);
    }

    public final void showErrorMessage(String error_text) {
        super.textList.setTitle(error_text);
    }

    // сметращение при прокрутке
    public final void setScrollPosition(int scrollPos) {
        this.scrollPosition = scrollPos;
    }

    private Vector entries; //таймера
    Vector items; //содержимое экрана

    private boolean started = false;

    //табле по которым нет ответа
    protected final boolean hasPendingShort(final short come_short) {
        if ((this.pendingShorts != null) && (this.pendingShorts.contains(new Short(come_short)))) {
            return true;
        }
        return false;
    }

    protected final boolean hasPending() {
        if (((pendingShorts != null) && (pendingShorts.size() > 0)) ||
                ((pendingIds != null) && (pendingIds.size() > 0))) {
            return true;
        }
        return false;
    }
    
    /**
     * Acts only on tables still pending. The check also makes sure indexOf finds the code before
     * removeElementAt.
     */
    public void handleEvent(final short code, ItemList2 data) {
        if (this.hasPendingShort(code)) {
            for (Enumeration esomEntries = data.entries.elements();
                 esomEntries.hasMoreElements();
            ) {
                RecordEntry tableEntry =
                        (RecordEntry) esomEntries.nextElement();

                Integer v_rowKey = new Integer(tableEntry.id);

                if ((this.entryCounts != null) && (this.entryCounts.containsKey(v_rowKey))) {
                    tableEntry.size = (Integer) this.entryCounts.get(v_rowKey);
                }
                if ((this.entryNames != null) && (this.entryNames.containsKey(v_rowKey))) {
                    tableEntry.url = (String) this.entryNames.get(v_rowKey);
                }

                CommandManager.addTextWithImage(super.textList, tableEntry.title, null,
                        tableEntry.id, tableEntry.rank, tableEntry.size, tableEntry.url);
            }

            super.textList.selectGroup(this.scrollPosition);

            this.pendingShorts.removeElementAt(
                    this.pendingShorts.indexOf(new Short(code)));
            this.checkFinished();
        }
    }

    /**
     * Same as handleEvent, but for one row. The contains check keeps indexOf from returning -1.
     */
    public final void handleMessage(RecordEntry current) {
        final int v_id = current.id;
        boolean processed = (this.pendingIds != null) && (this.pendingIds.contains(new Integer(v_id)));
        if (processed) {
            Integer v_rowKey = new Integer(current.id);

            if ((this.entryCounts != null) && (this.entryCounts.containsKey(v_rowKey))) {
                current.size = (Integer) this.entryCounts.get(v_rowKey);
            }
            if ((this.entryNames != null) && (this.entryNames.containsKey(v_rowKey))) {
                current.url = (String) this.entryNames.get(v_rowKey);
            }

            CommandManager.addTextWithImage(super.textList, current.title, null,
                    current.id, current.rank, current.size, current.url);

            this.pendingIds.removeElementAt(this.pendingIds.indexOf(v_rowKey));
            super.textList.selectGroup(this.scrollPosition);
            this.checkFinished();
        }
    }

    /**
     * Busy icons go off only when both pending lists are empty or null.
     */
    final void checkFinished() {
        if (((this.pendingIds == null) || (this.pendingIds.size() == 0)) && ((this.pendingShorts == null) || (this.pendingShorts.size() == 0))) {
            super.textList.setShowIcons(false);
        }
    }

    /**
     * The CommandProvider hooks pass commands through unchanged; there is no default command.
     */
    public Vector filterCommands(Vector v_list) {
        return v_list;
    }

    public Command translateCommand(Command command) {
        return command;
    }

    public Command mapCommand(Command com) {
        return com;
    }

    public Vector addCommands(Vector v_list) {
        return v_list;
    }

    public Command resolveCommand(Command command) {
        return command;
    }

    public Command getDefaultCommand() {
        return null;
    }
}
