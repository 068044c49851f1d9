/*
 * Shows a paged list and its soft-key commands, filling both from caller-supplied entries and from
 * tables and rows fetched asynchronously through TableCache. load does its work once: it queues
 * the primary and secondary command tables, installs the initial command sets, then applyEntries
 * adds plain items and queues row and table fetches for the rest. tableReceived and rowReceived
 * accept only ids still queued in pendingPrimary or pendingIds, and hide the loading icons once
 * both are empty. After onEnter makes this screen the form's commandMapper, the mapping methods
 * swap in commands built from the fetched tables, and commandMap translates them back before
 * commandAction dispatches.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ItemScreen extends HostedScreen implements CommandProvider, TableListener {
    private FenmeTor.PagedList form;
    private java.util.Vector entries;
    /**
     * Table id for the secondary command set; the constructor sets it to 0 when the caller
     * supplies secondary options, so load fetches nothing for it.
     */
    private short secondaryId;
    private int secondaryParam;
    /**
     * Table id for the primary command set, zeroed the same way when usable primary options are
     * passed in; the mapping methods act only while it is positive.
     */
    private short primaryId;
    private int primaryParam;
    /**
     * When true, primary entries whose rank exceeds the level in the selected item's first value
     * are hidden from the command list.
     */
    private boolean limitedMode;
    private boolean singleChoice;
    public int formId;
    /**
     * Inactivity period checked in onResume; zero or less turns the disconnect timer off.
     */
    private int timeoutSeconds;
    /**
     * True until the first onResume, which only records the start time.
     */
    private boolean firstTick;
    private long lastTickTime;
    private java.util.Vector primaryOptions;
    private java.util.Vector secondaryOptions;
    /**
     * Command code used by translateCommand when the selected item carries no code of its own.
     */
    private byte primaryDefault;
    private java.util.Hashtable primaryLabels;
    /**
     * Maps each Command built from a table entry to the command manager's command for that entry's
     * code; commandAction and onUpdate look commands up here before dispatching.
     */
    private java.util.Hashtable commandMap;
    private java.util.Vector primaryItems;
    private java.util.Vector secondaryItems;
    private java.util.Vector visibleCommands;
    private Command overflowCommand;
    /**
     * Code last passed to addCommandSets by translateCommand, so the sets are rebuilt only when
     * the code changes.
     */
    private byte lastDisplayed;
    private java.util.Vector secondaryVisible;
    private Command secondaryOverflow;
    /**
     * Per-rank replacements for a received row's size and url, filled by applyEntries and applied
     * in rowReceived.
     */
    private java.util.Hashtable valueOverrides;
    private java.util.Hashtable stringOverrides;
    /**
     * Id selected in the list after each batch of items is added.
     */
    private int pageIndex;
    /**
     * Table ids awaiting tableReceived, shared by the primary, secondary and PairEntry tables;
     * tableReceived drops a reply whose id is not here.
     */
    private java.util.Vector pendingPrimary;
    /**
     * Row ranks awaiting rowReceived.
     */
    private java.util.Vector pendingIds;
    /**
     * Table key of the last RankedEntry seen; onResume re-requests every pending row under this
     * single key.
     */
    private short pendingType;
    /**
     * Adjusted time of the latest request, or 0 before any request, which disables retries in
     * onResume.
     */
    private long lastRequestTime;

    public ItemScreen(ScreenState parent, int formId, String title, java.util.Vector entries, java.util.Vector primaryOptions, byte primaryDefault, java.util.Vector secondaryOptions, java.util.Hashtable primaryLabels, int pageIndex, int timeoutSeconds, short primaryId, int primaryParam, short secondaryId, int secondaryParam, boolean limitedMode, boolean singleChoice) {
        super(parent);
        this.pendingPrimary = new java.util.Vector();
        this.pendingIds = new java.util.Vector();
        this.form = new FenmeTor.PagedList("");
        this.form.setScrollMode((byte)3);
        this.form.setWrapAround(false);
        this.form.setTitle(title);
        this.entries = entries;
        this.form.setCommandListener(this);
        this.form.setGrid(FenmeTor.Settings.getInstance().getIntOr(87, 10), FenmeTor.Settings.getInstance().getIntOr(88, 2));
        this.formId = formId;
        this.pageIndex = pageIndex;
        this.timeoutSeconds = timeoutSeconds;
        this.firstTick = true;
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
        this.primaryDefault = primaryDefault;
        this.primaryLabels = primaryLabels;
        this.commandMap = new java.util.Hashtable();
        // An options vector counts as absent when it is null, empty or holds a single zero byte;
        // for example [0] gives null options and keeps primaryId for fetching, while [3] keeps the
        // options and sets primaryId to 0 so load fetches nothing.
        this.primaryOptions = primaryOptions != null && primaryOptions.size() != 0 && (primaryOptions.size() != 1 || ((Byte)primaryOptions.elementAt(0)).byteValue() != 0) ? primaryOptions : null;
        this.primaryId = primaryOptions != null && primaryOptions.size() != 0 && (primaryOptions.size() != 1 || ((Byte)primaryOptions.elementAt(0)).byteValue() != 0) ? (short)0 : primaryId;
        this.primaryParam = primaryParam;
        // Secondary options only need to be non-empty to suppress the fetch; a lone zero byte
        // still counts as supplied.
        this.secondaryId = secondaryOptions != null && secondaryOptions.size() != 0 ? (short)0 : secondaryId;
        this.secondaryParam = secondaryParam;
        this.limitedMode = limitedMode;
        this.singleChoice = singleChoice;
    }

    /**
     * Returns true on every path; once active is set, later calls skip all fetching and command
     * setup.
     */
    protected final boolean load() {
        if(this.isActive()) {
            return true;
        } else {
            // The primary table is fetched only when no options exist yet and both its id and
            // parameter are set.
            if((this.primaryOptions == null || this.primaryOptions.size() == 0) && this.primaryId > 0 && this.primaryParam != 0) {
                if(this.primaryOptions == null) {
                    this.primaryOptions = new java.util.Vector();
                }

                // Must be queued before fetching, because tableReceived ignores any table id that is
                // not in pendingPrimary.
                this.queueRequest(new Short(this.primaryId));
                // A null result from fetchTable shows the loading icons until updateBusyState
                // hides them.
                if(TableCache.fetchTable(this.primaryId, this.primaryParam, this, true) == null) {
                    this.form.setShowIcons(true);
                }

                // The placeholder is the same lone zero byte that the constructor treats as no
                // options.
                this.primaryOptions.addElement(new Byte((byte)0));
            }

            if((this.secondaryOptions == null || this.secondaryOptions.size() == 0) && this.secondaryId > 0 && this.secondaryParam != 0) {
                if(this.secondaryOptions == null) {
                    this.secondaryOptions = new java.util.Vector();
                }

                this.queueRequest(new Short(this.secondaryId));
                if(TableCache.fetchTable(this.secondaryId, this.secondaryParam, this, true) == null) {
                    this.form.setShowIcons(true);
                }

                this.secondaryOptions.addElement(new Byte((byte)0));
            }

            FenmeTor.CommandManager.addCommandSets(this.form, this.primaryOptions, this.primaryDefault, this.secondaryOptions, this.primaryLabels, this.commandMap);
            // applyEntries runs before active is set; if it throws, active stays false and the
            // next load repeats the fetches.
            this.applyEntries();
            this.active = true;
            return true;
        }
    }

    public final void onEnter(Screen previous) {
        MenuCanvas.current = this.form;
        // The scroll position is saved and written back so reapplying the theme leaves the list
        // where it was.
        int position = this.form.topIndex;
        FenmeTor.CommandManager.applyThemeTo(this.form, true, -1, true);
        this.form.topIndex = position;
        this.form.show(FenmeTorMidlet.display);
        this.form.commandMapper = this;
        // callSerially queues the form's run method on the display's event thread, after events
        // already pending.
        FenmeTorMidlet.display.callSerially(this.form);
    }

    public final void onResume() {
        this.form.repaintIfShown();
        super.onResume();
        // The first resume only starts the clock; on a later one, if more than timeoutSeconds have
        // passed since the last mark, a disconnect is sent for formId and the clock restarts. With
        // timeoutSeconds 60, a resume 61000 ms after the mark sends it and one at 59000 ms does
        // not. Math.abs lets a clock that moved backwards also count as elapsed time.
        if(this.timeoutSeconds > 0) {
            if(this.firstTick) {
                this.lastTickTime = System.currentTimeMillis();
                this.firstTick = false;
            } else if(this.timeoutSeconds > 0 && Math.abs(System.currentTimeMillis() - this.lastTickTime) > this.timeoutSeconds * 1000) {
                RequestQueue.sendDisconnect(this.formId);
                this.lastTickTime = System.currentTimeMillis();
            }
        }

        // Re-request tables and rows still pending after 30 seconds
        if(this.form.showIcons && this.lastRequestTime > 0L) {
            // Retries need the loading icons, a previous request, RequestQueue.hasPending and at
            // least one queued table or row; tables are re-read with no listener and rows
            // re-fetched under pendingType.
            if((Math.abs(this.lastRequestTime - BinaryUtils.getAdjustedTime()) > 30000L) && (this.pendingIds != null && this.pendingIds.size() > 0 || this.pendingPrimary != null && this.pendingPrimary.size() > 0)) {
                if(RequestQueue.hasPending()) {
                    Enumeration e;
                    if(this.pendingPrimary != null && this.pendingPrimary.size() > 0) {
                        e = this.pendingPrimary.elements();

                        while(e.hasMoreElements()) {
                            TableCache.getTable(((Short)e.nextElement()).shortValue(), null);
                        }
                    }

                    if(this.pendingIds != null && this.pendingIds.size() > 0) {
                        e = this.pendingIds.elements();

                        while(e.hasMoreElements()) {
                            TableCache.fetchRow(this.pendingType, ((Integer)e.nextElement()).intValue(), (byte)0, null, false);
                        }
                    }

                    // Restarting the clock puts the next retry another 30 seconds out.
                    this.lastRequestTime = BinaryUtils.getAdjustedTime();
                }
            }
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        // In debug mode every command is ignored.
        if(Screen.isDebug()) {
            return;
        }

        if(command == null) {
            return;
        }

        if(command == null) {
            Vector items;
            (items = new Vector()).addElement(new IndexedEntry(this.form.getSelectedId(), this.form.getSelectedText(), 0, this.form.getSelectedValue(0), this.form.getSelectedValue(1), ""));
            Vector kinds;
            (kinds = new Vector()).addElement(new Byte((byte)7));
            PagedListForm dialog = new PagedListForm(super.host, false, this.formId, ResourceStore.getString((short)97), items, this.primaryOptions, this.primaryDefault, kinds, this.primaryLabels, this.form.getSelectedId(), this.timeoutSeconds, this.primaryId, this.primaryParam, (short)0, 0, this.limitedMode, this.singleChoice, (byte)0);

            try {
                super.host.setScreen(dialog);
                return;
            } catch (Throwable e) {
                FenmeTorMidlet.getInstance().showWarning(ResourceStore.getString((short)286));
                return;
            }
        }

        Object mapped;
        // A generated command is replaced by the manager command it stands for, so the checks
        // below see manager commands.
        if((mapped = this.commandMap == null?null:this.commandMap.get(command)) != null) {
            command = (Command)mapped;
        }

        // Panel commands run only when isSpecialCommand accepts their panel code; otherwise they
        // fall through to the checks below.
        if(FenmeTor.CommandManager.isPanelCommand(command) && this.isSpecialCommand(FenmeTor.CommandManager.getPanelCode(command), command)) {
            FenmeTor.CommandManager.executeCommand(this, command);
            return;
        }

        if(FenmeTor.CommandManager.isMainCommand(command)) {
            FenmeTor.CommandManager.executeCommand(this, command);
            return;
        }

        // Next closes the screen when an item is selected; with items present but none selected it
        // opens a message screen instead, and a failure opening it is ignored.
        if(command == FenmeTor.CommandManager.cmdNext) {
            int index = -1;
            if(this.form.itemCount() != 0) {
                index = this.form.getSelectedId();
            }

            if(index >= 0) {
                this.close();
            } else {
                try {
                    if(this.form.itemCount() != 0) {
                        super.host.setScreen(new MessageScreen(super.host, ResourceStore.getString((short)187), ResourceStore.getString((short)204)));
                    }
                } catch (Exception e) {
                }
            }
        } else if(command == FenmeTor.CommandManager.cmdHelp) {
            this.close();
        }

        // super.commandAction still runs after close for Next and Help, since neither branch
        // returns.
        super.commandAction(command, displayable);
    }

    /**
     * Soft-key slots 1 and 2 are read, and command 196 counts as an empty slot. If exactly one
     * slot holds a real command and isSpecialCommand accepts its panel code, or both hold one and
     * exactly one is accepted, that command fires at once and the default update is skipped. The
     * panel code comes from the mapped command while isSpecialCommand receives the one in the
     * slot.
     */
    public final void onUpdate() {
        Command command = this.form.getCommand((byte)1);
        Command command1 = this.form.getCommand((byte)2);
        if((command == null || command == FenmeTor.CommandManager.getCommandById((short)196)) && command1 != null && command1 != FenmeTor.CommandManager.getCommandById((short)196)) {
            if(this.isSpecialCommand(FenmeTor.CommandManager.getPanelCode(this.commandMap != null && this.commandMap.containsKey(command1)?(Command)this.commandMap.get(command1):command1), command1)) {
                this.commandAction(command1, null);
                return;
            }
        } else {
            if(command != null && command != FenmeTor.CommandManager.getCommandById((short)196) && (command1 == null || command1 == FenmeTor.CommandManager.getCommandById((short)196))) {
                if(this.isSpecialCommand(FenmeTor.CommandManager.getPanelCode(this.commandMap != null && this.commandMap.containsKey(command)?(Command)this.commandMap.get(command):command), command)) {
                    this.commandAction(command, null);
                    return;
                }
            } else if(command != null && command != FenmeTor.CommandManager.getCommandById((short)196) && command1 != null && command1 != FenmeTor.CommandManager.getCommandById((short)196)) {
                byte code = FenmeTor.CommandManager.getPanelCode(this.commandMap != null && this.commandMap.containsKey(command)?(Command)this.commandMap.get(command):command);
                byte code1 = FenmeTor.CommandManager.getPanelCode(this.commandMap != null && this.commandMap.containsKey(command1)?(Command)this.commandMap.get(command1):command1);
                if(this.isSpecialCommand(code, command) && !this.isSpecialCommand(code1, command1)) {
                    this.commandAction(command, null);
                    return;
                }

                if(!this.isSpecialCommand(code, command) && this.isSpecialCommand(code1, command1)) {
                    this.commandAction(command1, null);
                    return;
                }
            }
        }

        super.onUpdate();
    }

    /**
     * Returns a one-element vector holding the selected id, or null when nothing is selected or
     * there is no form.
     */
    public final java.util.Vector selectedIndices() {
        java.util.Vector result = null;
        if(this.form != null) {
            int index;
            if((index = this.form.getSelectedId()) >= 0) {
                (result = new java.util.Vector()).addElement(new Integer(index));
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Checks the primary id, then the secondary id, then any other queued table; a reply whose id
     * is not queued is ignored. Rows are inserted at the front, so table rows r1, r2, r3 become
     * [r3, r2, r1], and lastElement later yields r1.
     */
    public final void tableReceived(short id, ServerTable list) {
        Enumeration enumeration;
        if(id == this.primaryId && this.isPending(id)) {
            this.primaryItems = new java.util.Vector();
            // The id leaves the queue before updateBusyState, so the icons hide when this was the
            // last outstanding request.
            this.pendingPrimary.removeElementAt(this.pendingPrimary.indexOf(new Short(id)));
            this.updateBusyState();
            enumeration = list.entries.elements();

            while (enumeration.hasMoreElements()) {
                TableRow rec = (TableRow)enumeration.nextElement();
                CommandEntry entry;
                (entry = new CommandEntry()).code = rec.id;
                entry.rank = rec.rank;
                entry.label = rec.title;
                this.primaryItems.insertElementAt(entry, 0);
                // The label key is the row id cut to a byte, so id 300 becomes 44; an existing
                // label for that key is kept, not replaced.
                Byte key = new Byte(new Integer(rec.id).byteValue());
                if(this.primaryLabels == null) {
                    this.primaryLabels = new java.util.Hashtable();
                }

                if(!this.primaryLabels.containsKey(key)) {
                    this.primaryLabels.put(key, rec.title);
                }
            }

            FenmeTor.CommandManager.addCommandSets(this.form, null, this.primaryDefault, null, this.primaryLabels, this.commandMap);
        } else if(id == this.secondaryId && this.isPending(id)) {
            this.secondaryItems = new java.util.Vector();
            this.pendingPrimary.removeElementAt(this.pendingPrimary.indexOf(new Short(id)));
            this.updateBusyState();
            enumeration = list.entries.elements();

            while (enumeration.hasMoreElements()) {
                TableRow rec = (TableRow)enumeration.nextElement();
                CommandEntry entry;
                (entry = new CommandEntry()).code = rec.id;
                entry.rank = rec.rank;
                entry.label = rec.title;
                this.secondaryItems.insertElementAt(entry, 0);
                // Secondary titles go into the same primaryLabels table under the same byte-key
                // rule.
                Byte key = new Byte(new Integer(rec.id).byteValue());
                if(this.primaryLabels == null) {
                    this.primaryLabels = new java.util.Hashtable();
                }

                if(!this.primaryLabels.containsKey(key)) {
                    this.primaryLabels.put(key, rec.title);
                }
            }

            FenmeTor.CommandManager.addCommandSets(this.form, null, this.primaryDefault, null, this.primaryLabels, this.commandMap);
        } else if(this.isPending(id)) {
            // Any other queued id came from a PairEntry in applyEntries; its rows become list
            // items.
            this.applyLoadedItems(list);
            this.pendingPrimary.removeElementAt(this.pendingPrimary.indexOf(new Short(id)));
            this.updateBusyState();
        }

    }

    /**
     * Adds every row as a list item and then reselects pageIndex.
     */
    private void applyLoadedItems(ServerTable list) {
        Enumeration enumeration = list.entries.elements();

        while (enumeration.hasMoreElements()) {
            TableRow rec = (TableRow)enumeration.nextElement();
            this.form.addItem(rec.id, rec.title, rec.rank, rec.size, rec.url);
        }

        this.form.selectId(this.pageIndex);
    }

    /**
     * pendingIds holds the ranks passed to fetchRow, so a row is accepted only when its id matches
     * one of them; other rows are dropped.
     */
    public final void rowReceived(TableRow rec) {
        int id = rec.id;
        if(this.pendingIds.contains(new Integer(id))) {
            Integer key = new Integer(rec.id);
            // Overrides from applyEntries win over the values in the received row.
            if(this.valueOverrides != null && this.valueOverrides.containsKey(key)) {
                rec.size = (Integer)this.valueOverrides.get(key);
            }

            if(this.stringOverrides != null && this.stringOverrides.containsKey(key)) {
                rec.url = (String)this.stringOverrides.get(key);
            }

            this.form.addItem(rec.id, rec.title, rec.rank, rec.size, rec.url);
            this.pendingIds.removeElementAt(this.pendingIds.indexOf(key));
            this.form.selectId(this.pageIndex);
            this.updateBusyState();
        }
    }

    // Clears the loading state once no table or row requests remain
    private void updateBusyState() {
        if((this.pendingIds == null || this.pendingIds.size() == 0) && (this.pendingPrimary == null || this.pendingPrimary.size() == 0)) {
            this.form.setShowIcons(false);
        }
    }

    /**
     * Rebuilt on every call. Precondition: primaryItems is non-empty, since lastElement throws on
     * an empty vector. In limitedMode an entry whose rank exceeds the selected level is left out;
     * with level 2 and ranks 1, 2, 3, the entry with rank 3 is dropped.
     */
    private void buildVisibleCommands() {
        this.visibleCommands = new java.util.Vector();
        int level = this.form.getSelectedValue(0);
        Enumeration enumeration = this.primaryItems.elements();

        while(enumeration.hasMoreElements()) {
            CommandEntry entry = (CommandEntry)enumeration.nextElement();
            if(this.limitedMode && level < entry.rank) {
                entry = null;
            }

            if(entry != null) {
                if(entry.command == null) {
                    // Each entry's Command is built once and cached on the entry; commandMap links
                    // it to the manager command for the entry code cut to a byte.
                    entry.command = new Command(entry.label, Command.ITEM, 0);
                    this.commandMap.put(entry.command, FenmeTor.CommandManager.getCommand((byte) entry.code));
                }

                // Ignored codes still get a command and a map entry but are not shown.
                if(!FenmeTor.CommandManager.isIgnoredCode((byte) entry.code)) {
                    this.visibleCommands.addElement(entry.command);
                }
            }
        }

        // If limitedMode hides everything, the last entry, which is the table's first row, is
        // offered alone unless its code is ignored.
        if(this.limitedMode && this.visibleCommands.size() == 0) {
            CommandEntry entry = (CommandEntry)this.primaryItems.lastElement();
            if(entry.command == null) {
                entry.command = new Command(entry.label, Command.ITEM, 0);
                this.commandMap.put(entry.command, FenmeTor.CommandManager.getCommand((byte) entry.code));
            }

            if(!FenmeTor.CommandManager.isIgnoredCode((byte) entry.code)) {
                this.visibleCommands.addElement(entry.command);
            }
        }

    }

    /**
     * Replaces the form's command list with the primary entries only when the primary table has
     * arrived and more than one entry is visible; otherwise the caller's vector is returned
     * unchanged.
     */
    public final java.util.Vector filterCommands(java.util.Vector vector) {
        if(this.primaryId > 0 && !this.isPending(this.primaryId) && this.primaryItems != null && this.primaryItems.size() > 0) {
            this.buildVisibleCommands();
            return this.visibleCommands.size() > 1?this.visibleCommands:vector;
        } else {
            return vector;
        }
    }

    /**
     * Until the primary table arrives, the command passes through unchanged.
     */
    public final Command mapCommand(Command command) {
        if(this.primaryId > 0 && !this.isPending(this.primaryId) && this.primaryItems != null && this.primaryItems.size() > 0) {
            if(this.overflowCommand == null) {
                String name = TableCache.getTable(this.primaryId, null).name;
                // The overflow command is created once, labelled with the table name or with
                // resource string 194 when the name is blank.
                this.overflowCommand = new Command(TextUtil.isBlank(name)?ResourceStore.getString((short)194):name, Command.ITEM, 0);
            }

            this.buildVisibleCommands();
            // Two or more visible entries collapse into the overflow command; exactly one replaces
            // the command unless singleChoice is set; none leaves it unchanged.
            return this.visibleCommands == null || this.visibleCommands.size() > 1?this.overflowCommand:(this.visibleCommands.size() == 1 && !this.singleChoice?(Command)this.visibleCommands.firstElement():command);
        } else {
            return command;
        }
    }

    public final Command translateCommand(Command command) {
        // Returns the command unchanged while any table or row is still pending.
        if(this.pendingPrimary != null && this.pendingPrimary.size() > 0 || this.pendingIds != null && this.pendingIds.size() > 0) {
            return command;
        }

        if(this.singleChoice) {
            int selected = this.form.getSelectedValue(1);
            if(this.primaryId > 0 && !this.isPending(this.primaryId) && this.primaryItems != null && this.primaryItems.size() > 0) {
                this.buildVisibleCommands();
                boolean discard = true;
                int level = this.form.getSelectedValue(0);
                // A selection whose primary entry has a rank below the current level counts as
                // taken and resets selected to 0. No matching entry, or a rank at or above the
                // level, keeps discard true.
                if(selected > 0) {
                    Enumeration enumeration = this.primaryItems.elements();

                    while(enumeration.hasMoreElements()) {
                        CommandEntry entry;
                        if((entry = (CommandEntry)enumeration.nextElement()).code != selected) {
                            continue;
                        }

                        if(level > entry.rank) {
                            discard = false;
                        }
                        break;
                    }

                    if(!discard) {
                        selected = 0;
                    }
                } else {
                    discard = false;
                }

                // With no primary default, a taken or absent selection returns the last visible
                // command, or the original command when none are visible.
                if(!discard && this.primaryDefault == 0) {
                    if(this.visibleCommands != null && this.visibleCommands.size() <= 0) {
                        return command;
                    }
                    return (Command)this.visibleCommands.lastElement();
                }
            }

            // When the effective code differs from lastDisplayed and the list is not loading, the
            // command sets are rebuilt for it and null is returned; for example selected 5 with
            // lastDisplayed 0 rebuilds for code 5, and the next call with 5 returns the command.
            if(this.lastDisplayed != (selected > 0?(byte)selected:this.primaryDefault) && !this.form.showIcons) {
                this.lastDisplayed = selected > 0?(byte)selected:this.primaryDefault;
                FenmeTor.CommandManager.addCommandSets(this.form, null, selected > 0?(byte)selected:this.primaryDefault, null, this.primaryLabels, this.commandMap);
                return null;
            }

            return command;
        }

        return command;
    }

    /**
     * Works like the primary builder without any rank filter; secondaryItems must be non-empty,
     * since the fallback calls lastElement when nothing is visible.
     */
    private void buildSecondaryCommands() {
        this.secondaryVisible = new java.util.Vector();
        Enumeration enumeration = this.secondaryItems.elements();

        while(enumeration.hasMoreElements()) {
            CommandEntry entry;
            if((entry = (CommandEntry)enumeration.nextElement()) != null) {
                if(entry.command == null) {
                    entry.command = new Command(entry.label, Command.ITEM, 0);
                    this.commandMap.put(entry.command, FenmeTor.CommandManager.getCommand((byte) entry.code));
                }

                if(!FenmeTor.CommandManager.isIgnoredCode((byte) entry.code)) {
                    this.secondaryVisible.addElement(entry.command);
                }
            }
        }

        if(this.secondaryVisible.size() == 0) {
            CommandEntry entry = (CommandEntry)this.secondaryItems.lastElement();
            if(entry.command == null) {
                entry.command = new Command(entry.label, Command.ITEM, 0);
                this.commandMap.put(entry.command, FenmeTor.CommandManager.getCommand((byte) entry.code));
            }

            if(!FenmeTor.CommandManager.isIgnoredCode((byte) entry.code)) {
                this.secondaryVisible.addElement(entry.command);
            }
        }

    }

    /**
     * Mirrors filterCommands for the secondary table: more than one visible entry replaces the
     * caller's vector.
     */
    public final java.util.Vector addCommands(java.util.Vector vector) {
        if(this.secondaryId > 0 && !this.isPending(this.secondaryId) && this.secondaryItems != null && this.secondaryItems.size() > 0) {
            this.buildSecondaryCommands();
            return this.secondaryVisible.size() > 1?this.secondaryVisible:vector;
        } else {
            return vector;
        }
    }

    public final Command resolveCommand(Command command) {
        if(this.secondaryId > 0 && !this.isPending(this.secondaryId) && this.secondaryItems != null && this.secondaryItems.size() > 0) {
            if(this.secondaryOverflow == null) {
                this.secondaryOverflow = new Command(ResourceStore.getString((short)196), Command.ITEM, 0);
            }

            this.buildSecondaryCommands();
            // Two or more entries collapse into the overflow command labelled with resource string
            // 196; a single one replaces the command; none leaves it.
            return this.secondaryVisible == null || this.secondaryVisible.size() > 1?this.secondaryOverflow:(this.secondaryVisible.size() > 0?(Command)this.secondaryVisible.firstElement():command);
        } else {
            return command;
        }
    }

    /**
     * Every element must be an IndexedEntry. A RankedEntry queues a row fetch, a PairEntry queues
     * a table fetch, and any other entry is added as an item at once; pageIndex is selected
     * afterwards.
     */
    private void applyEntries() {
        if(this.entries != null) {
            Enumeration enumeration = this.entries.elements();

            while(enumeration.hasMoreElements()) {
                TextLabelItem item;
                if((item = (IndexedEntry)enumeration.nextElement()) instanceof RankedEntry) {
                    RankedEntry ranked = (RankedEntry)item;
                    Integer rankKey = new Integer(ranked.rank);

                    // Each RankedEntry overwrites pendingType, so the last one decides the key
                    // used for onResume retries.
                    this.pendingType = (short) ranked.key;
                    this.lastRequestTime = BinaryUtils.getAdjustedTime();
                    if(this.pendingIds == null || !this.pendingIds.contains(rankKey)) {
                        this.pendingIds.addElement(rankKey);
                    }

                    Integer rankKey1 = new Integer(ranked.rank);
                    // A positive extra overrides the row's size and a non-blank detail its url; a
                    // later entry with the same rank replaces an earlier override.
                    if(ranked.extra > 0) {
                        if(this.valueOverrides == null) {
                            this.valueOverrides = new java.util.Hashtable();
                        }

                        if(this.valueOverrides.containsKey(rankKey1)) {
                            this.valueOverrides.remove(rankKey1);
                        }

                        this.valueOverrides.put(rankKey1, new Integer(ranked.extra));
                    }

                    if(!TextUtil.isBlank(ranked.detail)) {
                        if(this.stringOverrides == null) {
                            this.stringOverrides = new java.util.Hashtable();
                        }

                        if(this.stringOverrides.containsKey(rankKey1)) {
                            this.stringOverrides.remove(rankKey1);
                        }

                        this.stringOverrides.put(rankKey1, ranked.detail);
                    }

                    // The rank is queued before the fetch so that rowReceived accepts the reply.
                    if(TableCache.fetchRow(ranked.key, ranked.rank, (byte)ranked.value, this, true) == null) {
                        this.form.setShowIcons(true);
                    }
                } else if(item instanceof PairEntry) {
                    PairEntry pair = (PairEntry)item;
                    // The queued id is the pair key cut to a short, which tableReceived matches
                    // against pendingPrimary.
                    this.queueRequest(new Short((short)pair.key));
                    if(TableCache.fetchTable(pair.key, pair.value, this, true) == null) {
                        this.form.setShowIcons(true);
                    }
                } else {
                    this.form.addItem(item.code, item.text, item.level, item.extra, item.detail);
                }
            }

            this.form.selectId(this.pageIndex);
        }

    }

    /**
     * Refreshes lastRequestTime on every call and adds the id only if it is not queued yet, so
     * each id appears once.
     */
    private void queueRequest(Short key) {
        this.lastRequestTime = BinaryUtils.getAdjustedTime();
        if(this.pendingPrimary == null || !this.pendingPrimary.contains(key)) {
            this.pendingPrimary.addElement(key);
        }
    }

    /**
     * All table kinds share pendingPrimary, so this is true for any queued table id.
     */
    private boolean isPending(short id) {
        return this.pendingPrimary.contains(new Short(id));
    }

    /**
     * Returns null until visibleCommands has been built and is non-empty, or when the selected
     * item's code is 0. In limitedMode it returns the cached command of the primary entry whose
     * code matches; outside limitedMode the loop condition stays true, so every entry is skipped
     * and null is returned.
     */
    public final Command getDefaultCommand() {
        if(this.visibleCommands != null && this.visibleCommands.size() != 0) {
            int selected;
            if((selected = this.form.getSelectedValue(1)) == 0) {
                return null;
            } else {
                Enumeration enumeration = this.primaryItems.elements();
                CommandEntry entry;
                do {
                    if(!enumeration.hasMoreElements()) {
                        return null;
                    }

                    entry = (CommandEntry)enumeration.nextElement();
                } while(!this.limitedMode || selected != entry.code);

                return entry.command;
            }
        } else {
            return null;
        }
    }
}
