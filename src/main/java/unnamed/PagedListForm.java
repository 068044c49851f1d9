/*
 * Builds a list screen on ExecutionScreen whose extra command sets come from up to two server
 * tables. load registers each needed page id as pending and starts a TableCache fetch.
 * tableReceived turns the answer into CommandEntry lists and command names. The command hooks then
 * build Command vectors from those entries, using aliasMap to link each generated Command to the
 * real command for its code, and swapped exchanges which page answers resolveCommand and which
 * answers translateCommand. commandAction resolves aliases, and onDialogResult replays a confirmed
 * command through it with the dismissed flag set.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A list screen whose commands can come from two pages fetched through TableCache, with swapped
 * exchanging the roles of the two. It also applies incremental list updates, asks for confirmation
 * on text-input commands when listId is 1, and sends a disconnect on resume once timeoutSeconds
 * have passed.
 */
public final class PagedListForm extends ExecutionScreen implements DialogListener {
    /**
     * Id passed to ConfirmDialog; onDialogResult reacts only to results carrying this id.
     */
    private int dialogId;

    /**
     * Stays 0 when secondary flags were passed in, so load never fetches this page in that case.
     */
    private short secondPageId;

    private int secondPageParam;

    private short firstPageId;

    private int firstPageParam;

    /**
     * Turns on the rank filter in buildFirstCommands and is required for getDefaultCommand to
     * match anything.
     */
    private boolean lastFirst;

    /**
     * Lets firstCommandFor use the selection-driven branch when the selected row has neither a
     * caption nor a check item.
     */
    private boolean allowBack;

    /**
     * A value of 1 makes onResume count row offsets down; it is passed on to the superclass and to
     * forms opened from the field command.
     */
    private byte refreshMode;

    /**
     * When false, load marks the text list dirty before registering commands.
     */
    private boolean open;

    /**
     * A value of 1 routes text-input commands through the confirmation dialog; it is also the id
     * sent by the disconnect in onResume.
     */
    public int listId;

    /**
     * Zero or less disables the disconnect check in onResume.
     */
    public int timeoutSeconds;

    /**
     * True until the first onResume, which only records lastSeen instead of comparing against it.
     */
    private boolean touched;

    /**
     * Set on the first resume and after each disconnect, not on every resume, so the timeout runs
     * from those points.
     */
    private long lastSeen;

    /**
     * Null or a lone Byte 0 means the first page is still to be fetched; load appends a 0 so it is
     * not fetched twice.
     */
    private Vector primaryFlags;

    private Vector secondaryFlags;

    private byte defaultFlag;

    private ConfirmDialog dialog;

    /**
     * Set by onDialogResult just before the replay so the replayed commandAction skips the dialog;
     * cleared again right after.
     */
    private boolean dismissed;

    /**
     * The last command held for confirmation; it is replayed by onDialogResult and kept if the
     * dialog cannot be shown.
     */
    private Command pendingCommand;

    /**
     * A value of 0 means no minute period is running; the next refresh-mode resume starts one.
     */
    private long idleSince;

    /**
     * Filled by tableReceived at index 0 each time, so it is in reverse table order and
     * lastElement is the table's first row.
     */
    private Vector firstPageEntries;

    private Vector secondPageEntries;

    /**
     * Rebuilt by buildFirstCommands on every call, so its contents follow the current selection
     * level.
     */
    private Vector firstPageCommands;

    /**
     * Created once from the cached table name and offered when more than one first-page command is
     * visible.
     */
    private Command firstSwitchCommand;

    /**
     * Last selection code or defaultFlag for which command sets were registered; firstCommandFor
     * re-registers only when this changes.
     */
    private byte lastSelection;

    private Command fieldCommand;

    /**
     * Offered for an unchecked check item; like selectCommand, it only toggles the check.
     */
    private Command unselectCommand;

    private Command selectCommand;

    private Vector secondPageCommands;

    private Command secondSwitchCommand;

    /**
     * When true, resolveCommand uses the first page and translateCommand uses the second; when
     * false, the pairing is reversed.
     */
    private boolean swapped;

    /**
     * Shared initialisation for both other constructors; setup runs last and stores the raw flag
     * vectors, which the caller may then replace.
     */
    private PagedListForm(ScreenState screenHost, boolean open, int listId, String title, Vector entries, Vector primaryFlags, byte defaultFlag, Vector secondaryFlags, Hashtable commandMap, int scrollPosition, int timeoutSeconds, byte refreshMode, boolean swapped) {
        super(title, screenHost, entries, refreshMode);
        this.dialogId = 1;
        this.open = true;
        this.idleSince = 0L;
        this.open = open;
        this.listId = listId;
        // The scroll position lives in ExecutionScreen and is written after super has run.
        super.scrollPosition = scrollPosition;
        this.timeoutSeconds = timeoutSeconds;
        this.touched = true;
        this.refreshMode = refreshMode;
        this.setup(primaryFlags, defaultFlag, secondaryFlags, commandMap, swapped);
    }

    /**
     * Public entry point; forms built through it are never swapped.
     */
    public PagedListForm(ScreenState screenHost, boolean open, int listId, String title, Vector entries, Vector primaryFlags, byte defaultFlag, Vector secondaryFlags, Hashtable commandMap, int scrollPosition, int timeoutSeconds, short firstPageId, int firstPageParam, short secondPageId, int secondPageParam, boolean lastFirst, boolean allowBack, byte refreshMode) {
        this(screenHost, open, listId, title, entries, primaryFlags, defaultFlag, secondaryFlags, commandMap, scrollPosition, timeoutSeconds, firstPageId, firstPageParam, secondPageId, secondPageParam, lastFirst, allowBack, refreshMode, false);
    }

    private PagedListForm(ScreenState screenHost, boolean open, int listId, String title, Vector entries, Vector primaryFlags, byte defaultFlag, Vector secondaryFlags, Hashtable commandMap, int scrollPosition, int timeoutSeconds, short firstPageId, int firstPageParam, short secondPageId, int secondPageParam, boolean lastFirst, boolean allowBack, byte refreshMode, boolean swapped) {
        this(screenHost, open, listId, title, entries, primaryFlags, defaultFlag, secondaryFlags, commandMap, scrollPosition, timeoutSeconds, refreshMode, swapped);
        // a lone zero flag means the first page still has to be loaded
        this.primaryFlags = primaryFlags != null && primaryFlags.size() != 0 && (primaryFlags.size() != 1 || (Byte) primaryFlags.elementAt(0) != 0) ? primaryFlags : null;
        this.firstPageId = primaryFlags != null && primaryFlags.size() != 0 && (primaryFlags.size() != 1 || (Byte) primaryFlags.elementAt(0) != 0) ? (short) 0 : firstPageId;
        this.firstPageParam = firstPageParam;
        // Tests the parameter, not the field, so in a swapped form the check uses the caller's
        // secondary flags even though setup replaced the field.
        this.secondPageId = secondaryFlags != null && secondaryFlags.size() != 0 ? (short) 0 : secondPageId;
        this.secondPageParam = secondPageParam;
        this.lastFirst = lastFirst;
        this.allowBack = allowBack;
    }

    /**
     * Always returns true; an active screen skips all work, so fetches and command registration
     * happen only until active is set.
     */
    protected final boolean load() {
        if (this.isActive()) {
            return true;
        } else {
            if (!this.open) {
                this.textList.setDirty(true);
            }

            // A fetch needs no flags yet, a positive page id and a non-zero parameter; otherwise
            // the page is left alone.
            if ((this.primaryFlags == null || this.primaryFlags.size() == 0) && this.firstPageId > 0 && this.firstPageParam != 0) {
                if (this.primaryFlags == null) {
                    this.primaryFlags = new Vector();
                }

                // tableReceived accepts a page only while its id is pending, so the id is registered
                // before the fetch that reports back to this form.
                this.addPendingTable(new Short(this.firstPageId));
                // A null from fetchTable turns on showIcons, which firstCommandFor treats as busy
                // and which defers its command-set refresh.
                if (TableCache.fetchTable(this.firstPageId, this.firstPageParam, this, true) == null) {
                    this.textList.setShowIcons(true);
                }

                // Makes the flags vector non-empty, so the size check above will not start the
                // same fetch again.
                this.primaryFlags.addElement(new Byte((byte) 0));
            }

            if ((this.secondaryFlags == null || this.secondaryFlags.size() == 0) && this.secondPageId > 0 && this.secondPageParam != 0) {
                if (this.secondaryFlags == null) {
                    this.secondaryFlags = new Vector();
                }

                this.addPendingTable(new Short(this.secondPageId));
                if (TableCache.fetchTable(this.secondPageId, this.secondPageParam, this, true) == null) {
                    this.textList.setShowIcons(true);
                }

                this.secondaryFlags.addElement(new Byte((byte) 0));
            }

            // Registration happens before rebuildEntries and before active is set, so the rebuilt
            // rows see the new command sets.
            CommandManager.addCommandSets(this.textList, this.primaryFlags, this.defaultFlag, this.secondaryFlags, this.commandMap, this.aliasMap);
            this.rebuildEntries();
            this.active = true;
            return true;
        }
    }

    /**
     * With swapped, the given flag becomes the only secondary flag and the first secondary flag
     * becomes the default. Example: flag 7 with secondary [7] gives secondaryFlags [7] and
     * defaultFlag 7, which is what the field command's form passes. Each call starts a fresh
     * aliasMap.
     */
    public final void setup(Vector primaryFlags, byte flag, Vector secondaryFlags, Hashtable commandMap, boolean swapped) {
        this.swapped = swapped;
        if (swapped) {
            this.secondaryFlags = new Vector();
            this.secondaryFlags.addElement(new Byte(flag));
            this.defaultFlag = secondaryFlags != null && secondaryFlags.size() > 0 ? (Byte) secondaryFlags.elementAt(0) : 0;
        } else {
            this.secondaryFlags = secondaryFlags;
            this.defaultFlag = flag;
        }

        this.primaryFlags = primaryFlags;
        this.commandMap = commandMap;
        this.aliasMap = new Hashtable();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // A null command is ignored; this covers a replay from onDialogResult when nothing was
        // held.
        if (command == null) {
            return;
        }
        // Both commands only toggle the selected check item, after which firstCommandFor offers
        // the other one.
        if ((command == this.unselectCommand || command == this.selectCommand) && this.textList.getSelectedClock() != null) {
            this.textList.getSelectedClock().checked = !this.textList.getSelectedClock().checked;
            this.textList.repaintIfShown();
            return;
        }

        // Only when listId is 1: a text-input panel command, given directly or through its alias,
        // needs confirmation before it runs.
        if (this.listId == 1 && (this.aliasMap != null && this.aliasMap.containsKey(command) && CommandManager.isTextInputCode(CommandManager.getPanelCode((Command) this.aliasMap.get(command))) || CommandManager.isTextInputCode(CommandManager.getPanelCode(command)))) {
            // Both the raw command and its alias target are checked, so an alias Command for a
            // text-input code also asks for confirmation.
            this.pendingCommand = command;
            // ask for confirmation first; the command is replayed from onDialogResult
            if (!this.dismissed) {
                try {
                    if (this.dialog == null) {
                        // The dialog is created once and shown again for later commands.
                        this.dialog = new ConfirmDialog(this.host, ResourceStore.getString((short) 317), ResourceStore.getString((short) 318), this, this.dialogId);
                    }

                    this.host.setScreen(this.dialog);
                    return;
                } catch (Throwable error) {
                    FenmeTorMidlet.getInstance().showWarning(ResourceStore.getString((short) 286));
                    return;
                }
            }

            // Only the replayed call passes here, and the reset makes the next text-input command
            // ask again.
            this.dismissed = false;
        }

        // Checked before alias resolution because fieldCommand is a local Command with no alias.
        if (command == this.fieldCommand) {
            Vector entries = new Vector();
            // One IndexedEntry is built from the selection: group as code, caption as text, and
            // the values in slots 0 and 1 as level and extra.
            entries.addElement(new IndexedEntry(this.textList.getSelectedGroup(), this.textList.getSelectedCaption(), 0, this.textList.getSelectedValue((byte) 0), this.textList.getSelectedValue((byte) 1), ""));
            Vector secondary;
            (secondary = new Vector()).addElement(new Byte((byte) 7));
            // The new form is swapped, has default flag 7 with secondary [7], no second page (id
            // 0) and scrolls to the selected group; it reuses this form's first page and
            // commandMap.
            PagedListForm form = new PagedListForm(this.host, false, this.listId, ResourceStore.getString((short) 97), entries, this.primaryFlags, (byte) 7, secondary, this.commandMap, this.textList.getSelectedGroup(), this.timeoutSeconds, this.firstPageId, this.firstPageParam, (short) 0, 0, this.lastFirst, this.allowBack, this.refreshMode, true);

            try {
                this.host.setScreen(form);
                return;
            } catch (Throwable error) {
                FenmeTorMidlet.getInstance().showWarning(ResourceStore.getString((short) 286));
                return;
            }
        }

        Command alias;
        // Generated page commands are mapped back to the real CommandManager command before they
        // are sent on.
        if ((alias = this.aliasMap == null ? null : (Command) this.aliasMap.get(command)) != null) {
            command = alias;
        }

        // Panel commands with a text-input code and main commands run through CommandManager;
        // everything else is left to ExecutionScreen.
        if (CommandManager.isPanelCommand(command) && CommandManager.isTextInputCode(CommandManager.getPanelCode(command))) {
            CommandManager.executeCommand(this, command);
        } else if (CommandManager.isMainCommand(command)) {
            CommandManager.executeCommand(this, command);
        } else {
            super.commandAction(command, displayable);
        }
    }

    public final void applyUpdates(Vector updates) {
        // Null or empty input leaves the list and its selection untouched.
        if (updates != null && updates.size() > 0) {
            IndexedEntry added = null;
            // This count is taken before any change. A list that was empty and gains an entry gets
            // selectGroup with that entry's code instead of restoreSelectedGroup.
            int previousCount = this.items == null ? 0 : this.items.size();
            // Saved before any change so restoreSelectedGroup can put the selection back after the
            // rebuild.
            this.textList.saveSelectedGroup();

            try {
                // Repaint stays suspended for every update and the rebuild; the finally block
                // resumes it even on failure.
                this.textList.suspendRepaint();

                try {
                    Enumeration elements = updates.elements();

                    updatesLoop:
                    while (true) {
                        if (!elements.hasMoreElements()) {
                            // The list is rebuilt once, after the last update has changed the
                            // items.
                            this.textList.removeAll();
                            this.rebuildEntries();
                            break;
                        }

                        IndexedEntry update = (IndexedEntry) elements.nextElement();
                        Vector entries;
                        int position;
                        IndexedEntry existing;
                        // 0 inserts or moves an entry, 1 removes it, 2 changes its text and position
                        switch (update.flags) {
                            case 0:
                                entries = this.getItems();

                                // An existing entry with the same code is removed first, so this
                                // case also moves an entry. With index -1 it keeps its old
                                // position.
                                for (position = 0; position < entries.size(); ++position) {
                                    if (((IndexedEntry) entries.elementAt(position)).code == update.code) {
                                        if (update.index == -1) {
                                            update.index = ((IndexedEntry) entries.elementAt(position)).index;
                                        }

                                        entries.removeElementAt(position);
                                        break;
                                    }
                                }

                                if (update.index != -1) {
                                    if (update.index != 0) {
                                        if (update.index >= entries.size()) {
                                            // An index past the end appends, and the stored index
                                            // becomes the current size rather than the requested
                                            // one.
                                            added = new IndexedEntry(update.code, update.text, entries.size(), update.level, update.extra, update.detail);
                                            entries.addElement(added);
                                        } else {
                                            // Every entry from the target position on has its
                                            // index raised by one before the insert. Example:
                                            // indices 0,1,2 with index 1 become 0,2,3, and the new
                                            // entry goes in at position 1 with index 1.
                                            position = update.index;

                                            while (true) {
                                                if (position >= entries.size()) {
                                                    added = new IndexedEntry(update.code, update.text, update.index, update.level, update.extra, update.detail);
                                                    entries.insertElementAt(added, update.index);
                                                    continue updatesLoop;
                                                }

                                                ++((IndexedEntry) entries.elementAt(position)).index;
                                                ++position;
                                            }
                                        }
                                    } else {
                                        // Index 0 raises every existing index by one and inserts
                                        // at the front.
                                        position = 0;

                                        while (true) {
                                            if (position >= entries.size()) {
                                                added = new IndexedEntry(update.code, update.text, update.index, update.level, update.extra, update.detail);
                                                entries.insertElementAt(added, 0);
                                                continue updatesLoop;
                                            }

                                            ++((IndexedEntry) entries.elementAt(position)).index;
                                            ++position;
                                        }
                                    }
                                } else {
                                    // A new code with index -1 is appended with the current size
                                    // as its index.
                                    added = new IndexedEntry(update.code, update.text, entries.size(), update.level, update.extra, update.detail);
                                    entries.addElement(added);
                                }
                                continue;

                            case 1:
                                entries = this.getItems();
                                position = 0;

                                // Only the first entry with a matching code is removed; an unknown
                                // code is skipped silently.
                                while (true) {
                                    if (position >= entries.size()) {
                                        continue updatesLoop;
                                    }

                                    if (((IndexedEntry) entries.elementAt(position)).code == update.code) {
                                        entries.removeElementAt(position);
                                        continue updatesLoop;
                                    }

                                    ++position;
                                }

                            case 2:
                                entries = this.getItems();
                                position = 0;

                                // Only the first matching entry is changed; if no entry matches,
                                // the update is skipped.
                                while (true) {
                                    if (position >= entries.size()) {
                                        continue updatesLoop;
                                    }

                                    if ((existing = (IndexedEntry) entries.elementAt(position)).code == update.code) {
                                        existing.text = update.text;
                                        // The text always changes. The entry moves only when a
                                        // different index is given, and then goes before the first
                                        // entry whose index is at least the new one, or last when
                                        // there is none.
                                        if (update.index != -1 && existing.index != update.index) {
                                            entries.removeElementAt(position);

                                            // Example: indices 0,2,5 with new index 3 puts the
                                            // entry before the one with index 5; new index 9
                                            // appends it.
                                            int target = 0;
                                            for (; target < entries.size(); ++target) {
                                                if (((IndexedEntry) entries.elementAt(target)).index >= update.index) {
                                                    entries.insertElementAt(existing, target);
                                                    break;
                                                }
                                            }
                                            if (target == entries.size()) {
                                                entries.addElement(existing);
                                            }
                                        }

                                        continue updatesLoop;
                                    }

                                    ++position;
                                }

                            default:
                                // An unknown update type shows a message, and processing goes on
                                // with the next update.
                                MessageScreen.show(ResourceStore.getString((short) 165), TextUtil.fillPlaceholder("Получен неподдерживаемый тип обновления настраиваемого списка: {0}", String.valueOf(update.flags)));
                        }
                    }
                } finally {
                    this.textList.resumeRepaint();
                }
            } catch (Throwable error) {
                // The selection is set on failure too, before the error is rethrown, so a failed
                // batch still leaves a selection in place.
                if (added != null && previousCount == 0) {
                    this.textList.selectGroup(added.code);
                } else {
                    this.textList.restoreSelectedGroup();
                }

                throw error;
            }

            // added holds the last entry inserted by any update, so a list that starts empty
            // selects the newest addition.
            if (added != null && previousCount == 0) {
                this.textList.selectGroup(added.code);
            } else {
                this.textList.restoreSelectedGroup();
            }
        }
    }

    public final void onResume() {
        super.onResume();
        // Example with timeoutSeconds 30: a resume more than 30000 ms after lastSeen sends the
        // disconnect and restarts the clock. Math.abs also counts a clock that went backwards.
        if (this.timeoutSeconds > 0) {
            if (this.touched) {
                this.lastSeen = System.currentTimeMillis();
                this.touched = false;
            } else if (this.timeoutSeconds > 0) {
                long now = System.currentTimeMillis();
                if (Math.abs(now - this.lastSeen) > (long) (this.timeoutSeconds * 1000)) {
                    RequestQueue.sendDisconnect(this.listId);
                    this.lastSeen = System.currentTimeMillis();
                }
            }
        }

        // Only refresh mode 1 ages rows; other modes leave idleSince at 0.
        if (this.refreshMode == 1) {
            long time = BinaryUtils.getAdjustedTime();
            if (this.idleSince == 0L) {
                this.idleSince = time;
            } else if (Math.abs(time - this.idleSince) > 60000L) {
                // once a minute has passed, count every item down by one
                TextList list = this.textList;
                Enumeration elements = list.items.elements();

                while (elements.hasMoreElements()) {
                    ((ListRow) elements.nextElement()).offsetMinutes--;
                }

                this.idleSince = 0L;
            }
        }
    }

    public final void applyResult(String title, Vector items, int scrollPosition) {
        // A blank title leaves the current title in place.
        if (!TextUtil.isBlank(title)) {
            this.textList.setTitle(title);
        }

        // Null items leave the list, scroll position and selection unchanged.
        if (items != null) {
            super.items = items;
            super.scrollPosition = scrollPosition;
            // With scrollPosition -1 the rebuild is wrapped in saveSelectedGroup and restoreSelectedGroup, and
            // finally keeps the right call even if the rebuild throws.
            if (scrollPosition != -1) {
                // The rebuild starts from the new scroll position rather than the old selection.
                this.textList.removeAll();
                this.rebuildEntries();
            } else {
                this.textList.saveSelectedGroup();

                try {
                    this.textList.removeAll();
                    this.rebuildEntries();
                } finally {
                    this.textList.restoreSelectedGroup();
                }
            }
        }

    }

    /**
     * Returns the selected values of checked CheckItems, each once. If CheckItems exist but
     * none is checked, the result is [-1], or empty when status was below -1. With no
     * CheckItems it is [status] for status -1 or above, e.g. status 4 gives [4], and null below
     * -1. Also null without textList.
     */
    public final Vector getCheckedValues() {
        if (this.textList != null) {
            int status = this.textList.getSelectedGroup();
            Vector selected = null;
            Enumeration elements = this.textList.items.elements();

            while (elements.hasMoreElements()) {
                ListRow item;
                if ((item = (ListRow) elements.nextElement()) instanceof CheckItem) {
                    // The first check item turns a non-negative group into -1, so with check items
                    // present the selected group never ends up in the result.
                    if (status >= 0) {
                        status = -1;
                    }

                    if (selected == null) {
                        selected = new Vector();
                    }

                    // contains on Integer compares by value, so a group checked on several rows is
                    // listed once.
                    if (((CheckItem) item).checked && !selected.contains(new Integer(item.getGroup()))) {
                        selected.addElement(new Integer(item.getGroup()));
                    }
                }
            }

            if (status >= 0 || status == -1) {
                if (selected == null || selected.size() == 0) {
                    if (selected == null) {
                        selected = new Vector();
                    }

                    selected.addElement(new Integer(status));
                }
            }

            return selected;
        } else {
            return null;
        }
    }

    public final void tableReceived(short pageId, ServerTable table) {
        // A page is accepted only while its id is pending, so a repeated or late answer for the
        // same id falls through to the superclass.
        if (pageId == this.firstPageId && this.hasPendingTable(pageId)) {
            this.firstPageEntries = new Vector();
            // The pending id is removed and checkFinished runs before the entries are built.
            this.pendingTables.removeElementAt(this.pendingTables.indexOf(new Short(pageId)));
            this.checkFinished();
            Enumeration elements = table.entries.elements();

            while (elements.hasMoreElements()) {
                TableRow record = (TableRow) elements.nextElement();
                CommandEntry entry;
                (entry = new CommandEntry()).code = record.id;
                entry.rank = record.rank;
                entry.label = record.title;
                this.firstPageEntries.insertElementAt(entry, 0);
                // The key is the low byte of the row id. Example: id 260 gives key 4. An existing
                // name is never overwritten, so the first title for a key wins.
                Byte key = new Byte((new Integer(record.id)).byteValue());
                if (this.commandMap == null) {
                    this.commandMap = new Hashtable();
                }

                if (!this.commandMap.containsKey(key)) {
                    this.commandMap.put(key, record.title);
                }
            }

            // Command sets are registered again with no flag lists and only defaultFlag, so the
            // new names in commandMap take effect.
            CommandManager.addCommandSets(this.textList, null, this.defaultFlag, null, this.commandMap, this.aliasMap);
        } else if (pageId == this.secondPageId && this.hasPendingTable(pageId)) {
            this.secondPageEntries = new Vector();
            this.pendingTables.removeElementAt(this.pendingTables.indexOf(new Short(pageId)));
            this.checkFinished();
            Enumeration elements = table.entries.elements();

            while (elements.hasMoreElements()) {
                TableRow record = (TableRow) elements.nextElement();
                CommandEntry entry;
                (entry = new CommandEntry()).code = record.id;
                entry.rank = record.rank;
                entry.label = record.title;
                this.secondPageEntries.insertElementAt(entry, 0);
                Byte key = new Byte((new Integer(record.id)).byteValue());
                if (this.commandMap == null) {
                    this.commandMap = new Hashtable();
                }

                if (!this.commandMap.containsKey(key)) {
                    this.commandMap.put(key, record.title);
                }
            }

            CommandManager.addCommandSets(this.textList, null, this.defaultFlag, null, this.commandMap, this.aliasMap);
        } else {
            // If both page ids are equal, only the first-page branch ever runs.
            super.tableReceived(pageId, table);
        }
    }

    /**
     * Rebuilt on every call. Each entry's Command is created once and reused, with an alias to the
     * real command for its code. firstPageEntries must be non-empty, since the fallback reads
     * lastElement.
     */
    private void buildFirstCommands() {
        this.firstPageCommands = new Vector();
        int level = this.textList.getSelectedValue((byte) 0);
        Enumeration elements = this.firstPageEntries.elements();

        while (elements.hasMoreElements()) {
            CommandEntry entry = (CommandEntry) elements.nextElement();
            // With lastFirst, entries whose rank exceeds the current level are hidden.
            if (this.lastFirst && level < entry.rank) {
                entry = null;
            }

            if (entry != null) {
                if (entry.command == null) {
                    entry.command = new Command(entry.label, Command.ITEM, 0);
                    // The alias is stored only when the Command is created, and stays tied to that
                    // Command object afterwards.
                    this.aliasMap.put(entry.command, CommandManager.getCommand((byte) entry.code));
                }

                // Ignored codes still get a Command and an alias but are not offered.
                if (!CommandManager.isIgnoredCode((byte) entry.code)) {
                    this.firstPageCommands.addElement(entry.command);
                }
            }
        }

        // When the rank filter hides every entry, the table's first row is offered on its own.
        if (this.lastFirst && this.firstPageCommands.size() == 0) {
            CommandEntry last;
            if ((last = (CommandEntry) this.firstPageEntries.lastElement()).command == null) {
                last.command = new Command(last.label, Command.ITEM, 0);
                this.aliasMap.put(last.command, CommandManager.getCommand((byte) last.code));
            }

            if (!CommandManager.isIgnoredCode((byte) last.code)) {
                this.firstPageCommands.addElement(last.command);
            }
        }

    }

    public final Vector filterCommands(Vector commands) {
        if (this.firstPageId > 0 && !this.hasPendingTable(this.firstPageId) && this.firstPageEntries != null && this.firstPageEntries.size() > 0) {
            this.buildFirstCommands();
            // Zero or one command leaves the list to the superclass; mapCommand can still offer a
            // single command.
            return this.firstPageCommands.size() > 1 ? this.firstPageCommands : super.filterCommands(commands);
        } else {
            return super.filterCommands(commands);
        }
    }

    public final Command mapCommand(Command command) {
        if (this.firstPageId > 0 && !this.hasPendingTable(this.firstPageId) && this.firstPageEntries != null && this.firstPageEntries.size() > 0) {
            if (this.firstSwitchCommand == null) {
                ServerTable table = TableCache.getTable(this.firstPageId, null);
                // A blank table name falls back to a resource string for the label.
                this.firstSwitchCommand = new Command(TextUtil.isBlank(table.name) ? ResourceStore.getString((short) 194) : table.name, Command.ITEM, 0);
            }

            this.buildFirstCommands();
            if (this.firstPageCommands == null || this.firstPageCommands.size() > 1) {
                return this.firstSwitchCommand;
            }

            // A single command is used directly when allowBack is off, or when the selection has a
            // caption or a check item; otherwise the superclass decides.
            if (this.firstPageCommands.size() == 1 && (!this.allowBack || !TextUtil.isBlank(this.textList.getSelectedCaption()) || this.textList.getSelectedClock() != null)) {
                return (Command) this.firstPageCommands.lastElement();
            }
        }

        return super.mapCommand(command);
    }

    /**
     * Works like buildFirstCommands but without a rank filter; it needs a non-empty
     * secondPageEntries, which every caller checks first.
     */
    private void buildSecondCommands() {
        this.secondPageCommands = new Vector();
        Enumeration elements = this.secondPageEntries.elements();

        while (elements.hasMoreElements()) {
            CommandEntry entry;
            if ((entry = (CommandEntry) elements.nextElement()) != null) {
                if (entry.command == null) {
                    entry.command = new Command(entry.label, Command.ITEM, 0);
                    this.aliasMap.put(entry.command, CommandManager.getCommand((byte) entry.code));
                }

                if (!CommandManager.isIgnoredCode((byte) entry.code)) {
                    this.secondPageCommands.addElement(entry.command);
                }
            }
        }

        // Here the entries are all ignored codes, so the fallback returns the last entry only if
        // its code is not ignored; the result can stay empty.
        if (this.secondPageCommands.size() == 0) {
            CommandEntry last;
            if ((last = (CommandEntry) this.secondPageEntries.lastElement()).command == null) {
                last.command = new Command(last.label, Command.ITEM, 0);
                this.aliasMap.put(last.command, CommandManager.getCommand((byte) last.code));
            }

            if (!CommandManager.isIgnoredCode((byte) last.code)) {
                this.secondPageCommands.addElement(last.command);
            }
        }

    }

    public final Vector addCommands(Vector commands) {
        if (this.secondPageId > 0 && !this.hasPendingTable(this.secondPageId) && this.secondPageEntries != null && this.secondPageEntries.size() > 0) {
            this.buildSecondCommands();
            // Like filterCommands, more than one command replaces the list; otherwise the
            // superclass supplies it.
            return this.secondPageCommands.size() > 1 ? this.secondPageCommands : super.addCommands(commands);
        } else {
            return super.addCommands(commands);
        }
    }

    /**
     * Several commands give the switch command, exactly one gives that command, and a page still
     * loading falls back to ExecutionScreen's resolveCommand, whichever hook called it.
     */
    private Command secondCommandFor(Command command) {
        if (this.secondPageId > 0 && !this.hasPendingTable(this.secondPageId) && this.secondPageEntries != null && this.secondPageEntries.size() > 0) {
            if (this.secondSwitchCommand == null) {
                this.secondSwitchCommand = new Command(ResourceStore.getString((short) 196), Command.ITEM, 0);
            }

            this.buildSecondCommands();
            if (this.secondPageCommands == null || this.secondPageCommands.size() > 1) {
                return this.secondSwitchCommand;
            }

            if (this.secondPageCommands.size() > 0) {
                return (Command) this.secondPageCommands.lastElement();
            }
        }

        return super.resolveCommand(command);
    }

    private Command firstCommandFor(Command command) {
        // While any table is pending, the command passes through unchanged.
        if (this.hasPending()) {
            return command;
        } else if (!TextUtil.isBlank(this.textList.getSelectedCaption())) {
            if (this.fieldCommand == null) {
                this.fieldCommand = new Command(ResourceStore.getString((short) 314), Command.ITEM, 0);
            }

            return this.fieldCommand;
        } else if (this.textList.getSelectedClock() != null) {
            CheckItem titleItem;
            // selectCommand is offered for a checked item and unselectCommand for an unchecked
            // one; commandAction toggles in both cases.
            if ((titleItem = this.textList.getSelectedClock()).checked) {
                if (this.selectCommand == null) {
                    this.selectCommand = new Command(ResourceStore.getString((short) 315), Command.ITEM, 0);
                }

                return this.selectCommand;
            } else {
                if (this.unselectCommand == null) {
                    this.unselectCommand = new Command(ResourceStore.getString((short) 316), Command.ITEM, 0);
                }

                return this.unselectCommand;
            }
        } else if (this.allowBack) {
            // Slot 1 of the selection holds the code matched against first-page entry codes.
            int selected = this.textList.getSelectedValue((byte) 1);
            if (this.firstPageId > 0 && !this.hasPendingTable(this.firstPageId) && this.firstPageEntries != null && this.firstPageEntries.size() > 0) {
                this.buildFirstCommands();
                boolean allowed = true;
                int level = this.textList.getSelectedValue((byte) 0);
                // No selection, or a selected entry whose rank is below the current level, counts
                // as not allowed, and the selection falls back to defaultFlag.
                if (selected > 0) {
                    Enumeration elements = this.firstPageEntries.elements();

                    while (elements.hasMoreElements()) {
                        CommandEntry entry;
                        // The scan stops at the first entry with the selected code; a code with no
                        // entry stays allowed.
                        if ((entry = (CommandEntry) elements.nextElement()).code != selected) {
                            continue;
                        }

                        if (level > entry.rank) {
                            allowed = false;
                        }
                        break;
                    }

                    if (!allowed) {
                        selected = 0;
                    }
                } else {
                    allowed = false;
                }

                // A disallowed selection in a swapped form, or one with no default flag, gets the
                // last visible first-page command.
                if (!allowed && (this.swapped || this.defaultFlag == 0)) {
                    return this.firstPageCommands != null && this.firstPageCommands.size() <= 0 ? super.translateCommand(command) : (Command) this.firstPageCommands.lastElement();
                }
            }

            // A change of the effective selection (the selected code, else defaultFlag) rebuilds
            // the command sets and returns null for this call. A busy list skips this until a
            // later call.
            if (this.lastSelection != (selected > 0 ? (byte) selected : this.defaultFlag) && !this.textList.showIcons) {
                // The registered code is recorded before the refresh, so the next call with the
                // same selection goes to the superclass.
                this.lastSelection = selected > 0 ? (byte) selected : this.defaultFlag;
                CommandManager.addCommandSets(this.textList, null, selected > 0 ? (byte) selected : this.defaultFlag, null, this.commandMap, this.aliasMap);
                return null;
            } else {
                return super.translateCommand(command);
            }
        } else {
            return super.translateCommand(command);
        }
    }

    public final Command resolveCommand(Command command) {
        // Together with translateCommand, this picks the page handler from swapped; no other code
        // decides between the pages.
        return this.swapped ? this.firstCommandFor(command) : this.secondCommandFor(command);
    }

    public final Command translateCommand(Command command) {
        return this.swapped ? this.secondCommandFor(command) : this.firstCommandFor(command);
    }

    /**
     * Works only with lastFirst: returns the command of the first-page entry whose code equals
     * the current selection. Returns null for no selection (0), no match, or no first-page
     * commands.
     */
    public final Command getDefaultCommand() {
        if (this.firstPageCommands != null && this.firstPageCommands.size() != 0) {
            int selected;
            // Slot 1 holds the selected code; 0 means nothing is selected.
            if ((selected = this.textList.getSelectedValue((byte) 1)) == 0) {
                return null;
            }

            Enumeration elements = this.firstPageEntries.elements();
            CommandEntry entry;
            do {
                if (!elements.hasMoreElements()) {
                    return null;
                }

                entry = (CommandEntry) elements.nextElement();
            } while (!this.lastFirst || selected != entry.code);

            // The entry's command exists only if buildFirstCommands created it in an earlier pass;
            // an entry always hidden by rank gives null.
            return entry.command;
        } else {
            return null;
        }
    }

    public final void onDialogResult(int id, byte result) {
        // Only result 0 for this form's dialog replays the command; other results leave
        // pendingCommand unused.
        if (this.dialogId == id && result == 0) {
            this.dismissed = true;
            // The replay passes no displayable, and dismissed makes commandAction skip the dialog
            // this one time.
            this.commandAction(this.pendingCommand, null);
        }

    }
}
