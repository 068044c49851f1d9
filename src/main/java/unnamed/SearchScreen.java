/*
 * Lets the user type a query, resolve it to one id, and send that id with two extra text fields as
 * a SearchChoicePacket when a special command is used. Matches come from a locally cached table 48
 * searched by substring, from a result list passed to setResults in low-memory mode, or from
 * entries saved in a '#'-separated settings string. The form always keeps the query field first
 * and the detail and extra fields last; result items are inserted at index 1 and removed by
 * trimItems, so form.size() > 3 means results are shown. Query edits schedule a DelayedCallTask on
 * the timer, while openLoader, the loading dialog, tableReceived and setResults form the load
 * path. A command issued before an id is resolved is parked in pendingCommand and replayed once
 * data arrives, and load() also fetches two optional command tables whose rows become extra form
 * commands.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;
import FenmeTor.StateProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchScreen extends HostedScreen implements StateProvider, TableListener, ItemCommandListener, ItemStateListener
{
	/**
	 * Points to the most recently constructed screen until close() clears it; a later construction
	 * overwrites it.
	 */
	public static SearchScreen instance;

    private Form form;
    private TextField queryField;
    private TextField detailField;
    private TextField extraField;

	private Command selectCommand;
    private Command searchCommand;
    private Command saveCommand;
    private Command deleteCommand;
    private Command customCommand;

	/**
	 * Set in the constructor when free heap is below the configured minimum or setting 160 is on;
	 * it disables the local table scan and makes openLoader send the query text instead.
	 */
	private boolean lowMemory;

	/**
	 * Filled by CommandManager.mapCommands; the Displayable commandAction replaces a pressed
	 * command that is a key here with its mapped value before handling it.
	 */
	private Hashtable commandMap;
    public int kind;
    private String title;
    private Hashtable labelMap;
    private Vector primaryIds;
    private Vector secondaryIds;
    /**
     * Table key load() fetches to supply secondaryIds; 0 when ids were passed in, so no fetch
     * happens.
     */
    private short secondaryKey;
    private int secondaryParam;
    /**
     * Table key load() fetches to supply primaryIds; the constructor zeroes it when real ids were
     * passed in.
     */
    private short primaryKey;
    private int primaryParam;
    /**
     * Compared by isLoaded with the id of cached table 48 to decide whether the cache belongs to
     * this screen.
     */
    private int baseId;
	/**
	 * Id of the resolved match; 0 or less means the query is not yet resolved to one entry.
	 */
	private int selectedId;

	private Timer timer = new Timer();
    private TimerTask pendingTask;
    private boolean tableRequested = false;
    private boolean loaded = false;

    private MessageScreen loadingDialog;
    /**
     * Time the loading dialog opened, 0 while none is open; onResume closes a dialog older than
     * 60000 ms.
     */
    private long loadStartTime;

    /**
     * Maps each table or server result StringItem to its Integer id; cleared on every search and
     * setResults.
     */
    private Hashtable itemToId;
    /**
     * Maps each saved-entry StringItem to its split fields name, id, detail and extra.
     */
    private Hashtable itemToEntry;

    /**
     * Special command parked by handleCommand while data loads; tableReceived or setResults
     * replays it and clears it.
     */
    private Command pendingCommand;
    /**
     * Set when load() could not get a command table at once; clearRefreshFlag clears it only when
     * no table keys are pending.
     */
    private boolean needsRefresh;

    /**
     * Table keys (Short) requested by load() and not yet answered through tableReceived.
     */
    private Vector pendingKeys = new Vector();
    private long lastRefreshTime;

	public SearchScreen(ScreenState screenBase, int id, int k, String title, String query, int selectedId, String detail, String extra, Vector primaryIds, byte customCommandCode, Vector secondaryIds, Hashtable labelMap, short primaryKey, int primaryParam, short secondaryKey, int secondaryParam)
	{
		super(screenBase);
		
		this.kind = k;
		this.title = title;
		this.selectedId = selectedId;
		this.primaryIds = primaryIds;
		this.secondaryIds = secondaryIds;
		this.labelMap = labelMap;
		baseId = id;

		// Given ids make the fetch key 0: e.g. primaryIds [3, 5] gives primaryKey 0, while null,
		// an empty list or the single placeholder [0] keeps the passed key, so load() fetches the
		// table.
		this.primaryKey = primaryIds != null && primaryIds.size() != 0 && (primaryIds.size() != 1 || ((Byte)primaryIds.elementAt(0)).byteValue() != 0) ? (short)0 : primaryKey;
		this.primaryParam = primaryParam;
		// Secondary ids are fetched only when none were passed in; unlike the primary case, a list
		// holding just Byte 0 counts as given.
		this.secondaryKey = (secondaryIds == null || secondaryIds.size() == 0) ? secondaryKey : (short)0;
		this.secondaryParam = secondaryParam;

		selectCommand = new Command(ResourceStore.getString((short)194), Command.OK, 0);
		searchCommand = new Command(ResourceStore.getString((short)323), Command.OK, 0);
		saveCommand = new Command(ResourceStore.getString((short)330), Command.ITEM, 0);
		deleteCommand = new Command(ResourceStore.getString((short)331), Command.ITEM, 0);

		form = new Form(title);

		// 0x32 sets a 50-character maximum size for each text field.
		queryField = new TextField(ResourceStore.getString((short)320), TextUtil.isBlank(query) ? "" : query, 0x32, TextField.ANY);
		form.append(queryField);
		form.setItemStateListener(this);

        // A non-zero code is mapped to one command that replaces saveCommand on the detail and
        // extra fields, while saveCommand moves to the form's own menu.
        if(customCommandCode != 0)
        {
            if(commandMap == null)
                commandMap = new Hashtable();

            byte[] panelCodes = new byte[1];
            panelCodes[0] = customCommandCode;

            Vector commandCodes = CommandManager.buildCommandList(panelCodes);
            Vector customCommands = CommandManager.mapCommands(commandCodes, labelMap, commandMap);
            customCommand = (Command) customCommands.elementAt(0);

            form.addCommand(saveCommand);
        }

        detailField = new TextField(ResourceStore.getString((short)321), TextUtil.isBlank(detail) ? "" : detail, 0x32, TextField.NUMERIC);
        if(customCommand != null)
            detailField.addCommand(customCommand);
        else
            detailField.addCommand(saveCommand);
        detailField.setItemCommandListener(this);
        form.append(detailField);

        extraField = new TextField(ResourceStore.getString((short)322), TextUtil.isBlank(extra) ? "" : extra, 0x32, TextField.ANY);

        if(customCommand != null)
            extraField.addCommand(customCommand);
        else
            extraField.addCommand(saveCommand);
        extraField.setItemCommandListener(this);
        form.append(extraField);
        queryField.setItemCommandListener(this);	
        queryField.addCommand(searchCommand);
        queryField.setDefaultCommand(searchCommand);
        queryField.setItemCommandListener(this);

        // Free heap is measured in KB after a collection; with the default threshold 300 from
        // setting 89, 250 KB free gives lowMemory true.
        System.gc();
        long freeMem = Runtime.getRuntime().freeMemory() / 1024L;
        Settings settings = Settings.getInstance();
        int minFreeMem = settings.getIntOr(89, 300);
        lowMemory = (freeMem < minFreeMem) || 
                    settings.getBooleanOr(160, false);

        // In low-memory mode an already cached table 48 is released instead of kept for scanning.
        if(lowMemory && TableCache.hasTable(48))
            TableCache.clearTable(48);

        if(commandMap == null)
            commandMap = new Hashtable();

		Vector primaryCommands = new Vector();
        if(primaryIds != null)
            primaryCommands = CommandManager.mapCommands(primaryIds, labelMap, commandMap);

        Enumeration cmdEnum;
        if(secondaryIds != null)
        {
            // Secondary commands are appended after the primary ones, and all of them are added to
            // the form.
            for(cmdEnum = CommandManager.mapCommands(secondaryIds, labelMap, commandMap).elements(); cmdEnum.hasMoreElements(); primaryCommands.addElement(cmdEnum.nextElement()));
        }
        if(primaryCommands != null) {
        for(cmdEnum = primaryCommands.elements(); cmdEnum.hasMoreElements(); form.addCommand((Command)cmdEnum.nextElement()));
        }
        form.setCommandListener(this);
        instance = this;
	}

    public final void itemStateChanged(Item item) {
        if(item == queryField) {
            // Any edit discards the resolved id, so an old id is never sent with new text. MIDP
            // does not call this listener for programmatic setString, so the selection code keeps
            // the id it sets.
            selectedId = 0;
            String query = queryField.getString();
            try {
                // Only the latest query stays scheduled: it runs once, 3000 ms after the last edit
                // (the task cancels itself), unless setResults cancels it first. Scheduling
                // failures are ignored.
                if(pendingTask != null)
                    pendingTask.cancel();
                pendingTask = new DelayedCallTask(this, query);
                timer.schedule(pendingTask, 3000, 500);
            } catch(Throwable e) { }
            return;
        }
    }

    private boolean isLoaded()
    {
        // Setting 160, which also forces lowMemory, makes the cache never count as loaded.
        if(Settings.getInstance().getBoolean(160))
            return false;
        if(!loaded)
        {
            // tableRequested stays set once a table request is sent, so this reports not loaded until
            // tableReceived sets loaded.
            if(tableRequested) {
                return false;
            }
            // A cached table 48 counts only if its id equals baseId; a table cached for another id
            // is treated as not loaded.
            if(TableCache.hasTable(48) && TableCache.getTable(48, null).id == baseId)
            {
                loaded = true;
                return true;
            }
            return false;
        }
        return true;
    }
    
    final void search(String query) {
    // The rebuild holds the form lock so it does not interleave with other form edits made under
    // the same lock.
    synchronized(form) {
        int count = 0;
        trimItems();
          
        if(itemToId != null)
        itemToId.clear();
        else
        itemToId = new Hashtable();
        
        boolean found = false;
        
        if(!lowMemory && !TextUtil.isBlank(query))
        {
            // Rows whose lowercased title contains the lowercased query are inserted at index 1,
            // so each new match lands above the previous ones; at most 10 are added.
            if(TableCache.hasTable(48))
            {
                ServerTable myTable = TableCache.getTable(48, null);
                if(myTable != null && myTable.entries != null && myTable.entries.size() > 0)
                {
                    Enumeration enumRecord;
                    for(enumRecord = myTable.entries.elements(); enumRecord.hasMoreElements();)
                    {
                        TableRow nd = (TableRow)enumRecord.nextElement();
                        String title = TextUtil.toLowerCyrillic(nd.title);
                        String q = TextUtil.toLowerCyrillic(query);
                        int j = title.indexOf(q);
                        if(!TextUtil.isBlank(nd.title) && j != -1)
                        {
                            found = true;
                            StringItem item = new StringItem(null, nd.title + "\n");
                            item.setItemCommandListener(this);
                            item.setDefaultCommand(selectCommand);
                            
                            form.insert(1, item);
                            
                            itemToId.put(item, new Integer(nd.id));
                            
                            count++;
                            if(count >= 10)
                                break;
                        }
                    }
                }
            }
        } else
        if(lowMemory && TableCache.hasTable(48)) {
            // In low-memory mode the cached table is dropped instead of scanned.
            TableCache.clearTable(48);
        }
        
        // Saved entries are listed only when the table gave no match, which includes a blank
        // query, low memory or no cached table.
        if(!found)
        {
            // Saved entries are stored as name|id|detail|extra, separated by '#'
            String list = Settings.getInstance().getString(9);
            String[] entries = TextUtil.split(list,'#');
            int j = 0;
            do {
                if(j >= entries.length)
                    break;
                
                String[] fields = TextUtil.split(entries[j], '|');
                if(fields.length >= 4 && !TextUtil.isBlank(fields[0]))
                {
                    boolean show = false;
                    // A blank query lists every saved entry, up to 10; otherwise the name field
                    // must contain the query.
                    if(TextUtil.isBlank(query))
                        show = true;
                    else {
                        String q = TextUtil.toLowerCyrillic(fields[0]);
                        String lowerQuery = TextUtil.toLowerCyrillic(query);
                        int i = q.indexOf(lowerQuery);
                        if(!TextUtil.isBlank(q) && i != -1)
                            show = true;
                    }
                
                    if(show)
                    {                    
                        // Shown as the name followed by detail and extra, each added with a comma
                        // only when non-blank: fields Home, 7, 12 and blank give "Home,12".
                        StringItem item = new StringItem(null, fields[0] + (!TextUtil.isBlank(fields[2]) ? "," + fields[2] : "") + (!TextUtil.isBlank(fields[3]) ? "," + fields[3] : "") + "\n");
                        item.setItemCommandListener(this);
                        item.setDefaultCommand(selectCommand);                    
                        // Only saved entries get the delete command; table and server results can
                        // only be selected.
                        item.addCommand(deleteCommand);
                        
                        form.insert(1, item);
                        
                        if(itemToEntry == null)
                            itemToEntry = new Hashtable();
                        
                        itemToEntry.put(item, fields);
                        
                        count++;                
                    }
                    
                    // The limit of 10 is checked only for entries with at least four fields, after
                    // a possible insert.
                    if(count >= 10)
                        break;
                }
                
                j++;
            } while(true);
        }
    }
    }

	/**
	 * Re-applies the stored title each time the screen is entered, then shows the form.
	 */
	public final void onEnter(Screen screen) {
    synchronized(form) {
        form.setTitle(title);
        show(form);
    }
    }

    private void trimItems()
    {
    synchronized(form) {
        // Indexes 0, size-2 and size-1 hold the query, detail and extra fields, so deleting index
        // 1 until three items remain removes exactly the inserted results.
        while(form.size() > 3)
            form.delete(1);
    }
    }

    private void saveEntry()
    {
        // Saving needs the required-query check to pass and the query resolved to an id, either
        // already selected or matched among the listed results; the notice shown differs by
        // whether the query is blank.
        if(!checkQuery())
            return;
                    
        if(!matchExisting())
        {
            if(TextUtil.isBlank(queryField.getString()))
                FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)324));
            else
                FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)325));
            return;
        }
            
        if(!validateDetail())
            return;

        String q = queryField.getString();
        int selectedId1 = selectedId;
        String detail = detailField.getString();
        String extra = extraField.getString();

        String list = Settings.getInstance().getString(9);
        String entry = buildKey(q, selectedId1, detail, extra);
        // An entry already present as a whole entry of the list is not added again.
        if(('#' + list + '#').indexOf('#' + entry + '#') < 0)
        {
            // A new entry is appended after a '#': list "A|3|1|" plus entry "B|5||" becomes
            // "A|3|1|#B|5||".
            list = list + '#' + entry;
            Settings.getInstance().putString(9, list);
            Settings.getInstance().save();                
        }
        
        // Confirmation alert shown for 2000 ms.
        FenmeTorMidlet.showTimedAlert("", ResourceStore.getString((short)332), 2000);
    }

	public final void commandAction(Command command, Item item)
	{
		try
		{
			// The custom command goes through the Displayable handler, so commandMap translates it
			// and it is handled like a form command.
			if(command == customCommand && customCommand != null)
			{
				commandAction(command, form);
				return;
			}
			if(command == saveCommand)
			{
				saveEntry();
				return;
			}
			if(command == deleteCommand && (item instanceof StringItem))
			{
				if(itemToEntry != null && itemToEntry.containsKey(item))
				{
					String entry[] = (String[])itemToEntry.get(item);
					
					// The key is rebuilt from the stored fields; the first list entry equal to it,
					// ignoring case, is blanked and joinSkipBlank drops it when rejoining.
					String key = buildKey(entry[0], Integer.parseInt(entry[1]), entry[2], entry[3]);
					
					String items[] = TextUtil.split(Settings.getInstance().getString(9), '#');
					for(int j = 0; j < items.length; j++)
					{
						if(!items[j].equalsIgnoreCase(key))
							continue;
						items[j] = "";
						break;
					}
					
					Settings.getInstance().putString(9, TextUtil.joinSkipBlank(items, '#', true));
					Settings.getInstance().save();
					
					// Re-running the search rebuilds the list so the deleted item disappears.
					search(queryField.getString());
					
					FenmeTorMidlet.showTimedAlert("", ResourceStore.getString((short)333), 2000);
				}
				return;
			}
			if(command == selectCommand && (item instanceof StringItem))
			{
				if(itemToId != null && itemToId.containsKey(item))
				{
					// A table or server result fills the query with its text minus the trailing
					// newline and takes its id; the detail and extra fields keep their contents.
					queryField.setString(TextUtil.replaceAll(((StringItem)item).getText(), "\n", ""));
					selectedId = ((Integer)itemToId.get(item)).intValue();

					// Once a choice is made the result list is cleared.
					trimItems();
				}
				else if(itemToEntry != null && itemToEntry.containsKey(item))
				{
					// A saved entry restores all three fields and its stored id.
					String entry[] = (String[])itemToEntry.get(item);
					queryField.setString(entry[0]);
					detailField.setString(entry[2]);
					extraField.setString(entry[3]);
					
					selectedId = Integer.parseInt(entry[1]);					
					
					trimItems();
				}
				return;
			}
			if(command == searchCommand && item == queryField)
			{
				// Once an id is resolved the search key does nothing until the query is edited,
				// which resets selectedId.
				if(selectedId > 0)
					return;
				
				// With table 48 loaded the search runs locally; otherwise a load starts and
				// results arrive through tableReceived or setResults.
				if(isLoaded())
					search(queryField.getString());
				else
					openLoader();
				return;
			}
		}
		catch(Throwable e)
		{
			String message = ResourceStore.getString((short)165) + ": " + command;
			// Any failure in a command is passed to ErrorLog and does not propagate out of the
			// command callback.
			ErrorLog.handleException(e);
		}
	}

	/**
	 * Normal mode downloads table 48 and later searches it locally; low-memory mode sends the
	 * query text itself as a SearchTextPacket. Both open a loading dialog.
	 */
	private void openLoader()
	{
		if(!lowMemory)
		{
			// Registering as listener for table 48 lets TableCache deliver the table to
			// tableReceived.
			TableCache.addListener(48, this);
			
			TableRequest packets = new TableRequest();
            packets.addEntry(48, 0);
			
			ActionDispatcher.enqueue(new SendTask(packets));
			// Stays set, so isLoaded stops checking the cache until tableReceived sets loaded.
			tableRequested = true;
			
			startLoading();
		} else if(!TextUtil.isBlank(queryField.getString()))
		{
			String text = queryField.getString();
			if(!TextUtil.isBlank(text))
				ActionDispatcher.enqueueSafe(new SearchTextPacket(text));
			
			startLoading();
		} else {
			FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)324));
		}
	}

	private void startLoading()
	{
		try
		{
			loadingDialog = new MessageScreen(host, ResourceStore.getString((short)203), ResourceStore.getString((short)327), true);
			
			host.setScreen(loadingDialog);
			
			// The start time lets onResume close this dialog after 60000 ms without a reply; a
			// failure here leaves no dialog open.
			loadStartTime = BinaryUtils.getAdjustedTime();
		}
		catch(Throwable throwable) { }
	}

	private boolean checkQuery()
	{
		// The query is required only when its label ends with '*': label "Street*" with an empty
		// query shows string 328 and fails, while label "Street" passes.
		if(!TextUtil.isBlank(queryField.getString()) || TextUtil.isBlank(queryField.getLabel()) || !queryField.getLabel().endsWith("*")) {
            return true;
        }
        
        FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)328));
        
        return false;	
    }

	/**
	 * Returns true when the command is consumed here. Special commands need a resolved selectedId
	 * before a SearchChoicePacket is sent. Without one and with no data loaded, enqueue=true parks the
	 * command and starts loading; tableReceived or setResults replays it with enqueue=false, so the
	 * replay cannot start another load.
	 */
	private boolean handleCommand(Command command, boolean enqueue)
	{
		if(command == null)
			return false;
		
		if(isSpecialCommand(CommandManager.getPanelCode(command), command))
		{
			if(!checkQuery())
				return true;			
			// Unresolved id: with data loaded the listed results must contain an exact match;
			// without data a match among shown results is tried before loading.
			if(selectedId <= 0)
			{
				boolean valid = false;
				if(loaded)
				{
					// Loaded but nothing listed means the query found no match.
					if(form.size() <= 3) {
                        FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)325));
                        return true;
                    }
					
					if(!matchExisting()) {
                        FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)324));
                        return true;
                    }
				}
				else {
					
					if(form.size() > 3)
						valid = matchExisting();
					
					// On a replay (enqueue false) a failed match only shows a notice, and the
					// command is still reported consumed.
					if(!valid)
					{
						if(enqueue)
						{
							pendingCommand = command;
		    				
							openLoader();
							
							return true;
						}
						else {
							FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)325));
                        }
					}
				}
			}			
			// A resolved id sends the choice, unless validateDetail blocks it because a required
			// detail is empty.
			if(selectedId > 0)
			{
				if(!validateDetail())
					return true;
				
				// When this screen is not the host's root it is removed after sending with
				// enqueueDirect; as root it stays open and uses enqueueSafe.
				if(host.getRootScreen() != this)
				{
					ActionDispatcher.enqueueDirect(new SearchChoicePacket(kind, selectedId, detailField.getString(), extraField.getString()));
					
					host.removeScreen(this);
				} else 
					ActionDispatcher.enqueueSafe(new SearchChoicePacket(kind, selectedId, detailField.getString(), extraField.getString()));
			}
			// Every special command is consumed here, even when nothing is sent.
			return true;
		} else	{
			return false;
        }
	}

    private boolean validateDetail()
    {
        // Same '*' rule as checkQuery, applied to the detail field.
        if(TextUtil.isBlank(detailField.getString()) && !TextUtil.isBlank(detailField.getLabel()) && detailField.getLabel().endsWith("*"))
        {
            FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)329));
            return false;
        }

        return true;
    }

    // Builds the stored form of a saved entry: name|id|detail|extra
    private static String buildKey(String query, int selectedId, String detail, String extra)
    {
        // Example: buildKey("Home", 7, "12", "") gives "Home|7|12|"; saving and deleting both
        // compare against this form.
        return query + '|' + selectedId + '|' + detail + '|' + extra;
    }

	public final void commandAction(Command command, Displayable displayable)
	{
		if(command == saveCommand)
		{
			saveEntry();
			return;
		}
		
		if(command == searchCommand)
		{
			// The form-level search command starts a load only when table 48 is not yet loaded for
			// baseId.
			if(!isLoaded())
				openLoader();
			
			return;
		}
		
		// Mapped commands are translated before handleCommand; anything it does not consume goes
		// to the inherited handler.
		if(commandMap != null && commandMap.containsKey(command))
			command = (Command)commandMap.get(command);
		
		if(!handleCommand(command, true))
			super.commandAction(command, displayable);
	}

	public final void tableReceived(short itemKind, ServerTable item)
	{
		// Table 48 rebuilds the list only while a loading dialog is open; if onResume already
		// timed the dialog out, only loaded is set.
		if(itemKind == 48)
		{
            loaded = true;

			if(loadingDialog != null)
			{
				loadStartTime = 0L;
				
				host.removeScreen(loadingDialog);
				loadingDialog = null;

                // The list is rebuilt from the new table, then a parked command is replayed or the
                // query is matched automatically.
                search(queryField.getString());
				
				if(pendingCommand != null) {
					handleCommand(pendingCommand, false);
					pendingCommand = null;
				} else
				    matchExisting();
			}
		} else
		if(pendingKeys != null && pendingKeys.contains(new Short(itemKind)))
		{
			// Each awaited command table key is removed once answered; table kinds not pending are
			// ignored.
			pendingKeys.removeElementAt(pendingKeys.indexOf(new Short(itemKind)));
			if(itemKind == primaryKey)
			{
				// A new vector drops the Byte 0 placeholder added by load().
				primaryIds = new Vector();
		        
				clearRefreshFlag();
				
				for(Enumeration enumEntry = item.entries.elements(); enumEntry.hasMoreElements();)
				{
					TableRow dbEntry = (TableRow)enumEntry.nextElement();
					
					// Row ids are narrowed to a byte, keeping the low 8 bits: id 300 becomes 44.
					Byte b = new Byte(new Integer(dbEntry.id).byteValue());
					// Inserting at index 0 stores the ids in reverse row order.
					primaryIds.insertElementAt(b, 0);
					
					if(labelMap == null)
						labelMap = new Hashtable();
					
					// Labels passed to the constructor take precedence over table titles for the
					// same id.
					if(!labelMap.containsKey(b))
						labelMap.put(b, dbEntry.title);
				}
				
				if(commandMap == null)
					commandMap = new Hashtable();
				
				// The ids are mapped to commands through the shared commandMap and added to the
				// form.
				Vector commands = CommandManager.mapCommands(primaryIds, labelMap, commandMap);
				
				if(commands != null && commands.size() > 0)
				{
					for(Enumeration cmdEnum = commands.elements(); cmdEnum.hasMoreElements();)
					{
						Command rc = (Command)cmdEnum.nextElement();
						form.addCommand(rc);
					}
				}
				
			} else
			if(itemKind == secondaryKey)
			{
				// Same steps as the primary table, applied to the secondary ids.
				secondaryIds = new Vector();
		        
				clearRefreshFlag();
					
				for(Enumeration enumEntry = item.entries.elements(); enumEntry.hasMoreElements();)
				{
					TableRow dbEntry = (TableRow)enumEntry.nextElement();
					
					Byte b = new Byte(new Integer(dbEntry.id).byteValue());
					secondaryIds.insertElementAt(b, 0);
					
					if(labelMap == null)
						labelMap = new Hashtable();
					
					if(!labelMap.containsKey(b))
						labelMap.put(b, dbEntry.title);
				}
				
				if(commandMap == null)
					commandMap = new Hashtable();
				
				Vector commands = CommandManager.mapCommands(secondaryIds, labelMap, commandMap);
				
				if(commands != null && commands.size() > 0)
				{
					for(Enumeration cmdEnum = commands.elements(); cmdEnum.hasMoreElements();)
					{
						Command rc = (Command)cmdEnum.nextElement();
						form.addCommand(rc);
					}
				}
			}			
			clearRefreshFlag();
		}
	}

    private void clearRefreshFlag()
    {
        // needsRefresh is cleared only once every pending key has been answered, so onResume keeps
        // re-requesting the rest.
        if(pendingKeys == null || pendingKeys.size() == 0)
            needsRefresh = false;
    }

	/**
	 * Single rows are not used by this screen.
	 */
	public final void rowReceived(TableRow message)
	{		
    }

	protected final boolean load()
	{
		// The fetches run once; later calls return immediately while active is set.
		if(isActive())
		    return true;
		
		// The primary command table is fetched only when no ids were given and both key and
		// parameter are set; a null from fetchTable sets needsRefresh so onResume asks again
		// later.
		if((primaryIds == null || primaryIds.size() == 0) && primaryKey > 0 && primaryParam != 0)
		{
			if(primaryIds == null)
				primaryIds = new Vector();
			
			addPending(new Short(primaryKey));
			
			if(TableCache.fetchTable(primaryKey, primaryParam, this, true) == null)
				needsRefresh = true;
			
			// Until tableReceived replaces the vector, it holds a single Byte 0, the placeholder
			// form the constructor treats as no ids.
			primaryIds.addElement(new Byte((byte)0));
		}
		
		if((secondaryIds == null || secondaryIds.size() == 0) && secondaryKey > 0 && secondaryParam != 0)
		{
			if(secondaryIds == null)
				secondaryIds = new Vector();
			
			addPending(new Short(secondaryKey));
			
			if(TableCache.fetchTable(secondaryKey, secondaryParam, this, true) == null)
				needsRefresh = true;
			
			secondaryIds.addElement(new Byte((byte)0));
		}
		
		active = true;
		
		return true;
	}

	private void addPending(Short code)
	{
		// The timestamp is refreshed even for a key already pending, which restarts the 30000 ms
		// wait in onResume.
		lastRefreshTime = BinaryUtils.getAdjustedTime();
		
		if(pendingKeys != null && pendingKeys.contains(code))
			return;
		
		pendingKeys.addElement(code);
	}

	public final void onResume()
	{
		super.onResume();
		
		// A dialog open longer than 60000 ms is closed with string 201; the absolute difference
		// also trips it if the clock moved back by more than that.
		if(loadStartTime > 0L && loadingDialog != null && Math.abs(loadStartTime - BinaryUtils.getAdjustedTime()) > 60000L)
		{
			loadStartTime = 0L;
			
			host.removeScreen(loadingDialog);
			loadingDialog = null;
			
			FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)201));
			return;
		}
		
		// Pending command tables are re-requested at most every 30000 ms while needsRefresh is
		// set, and only when RequestQueue.hasPending() is true; the results of getTable are
		// discarded.
		if(needsRefresh && lastRefreshTime > 0L && Math.abs(lastRefreshTime - BinaryUtils.getAdjustedTime()) > 30000L && pendingKeys != null && pendingKeys.size() > 0)
		{			
			if(RequestQueue.hasPending()) {
                if(pendingKeys != null && pendingKeys.size() > 0)
                {
                    for(Enumeration codeEnum = pendingKeys.elements(); codeEnum.hasMoreElements(); TableCache.getTable(((Short)codeEnum.nextElement()).shortValue(), null));
                }
                
                lastRefreshTime = BinaryUtils.getAdjustedTime();
            }
		}
	}

	private boolean matchExisting()
	{
		if(selectedId > 0)
			return true;
		
		if(form.size() <= 3)
			return false;
		
		int j = 1;
		
		// Result texts end with a newline, so one is appended to the query before comparing.
		String query = TextUtil.toLowerCyrillic(queryField.getString()) + '\n';
		
		// Only indexes 1 to size-3, the inserted results, are checked.
		while(j < form.size() - 2)
		{
			StringItem item = (StringItem)form.get(j);
			
			String text = TextUtil.toLowerCyrillic(item.getText());
			
			if(!TextUtil.isBlank(text))
			{
				if(text.equalsIgnoreCase(query))
				{
					// The id comes from itemToId for table and server results, otherwise from
					// field 1 of the saved entry.
					selectedId = itemToId.containsKey(item) ? ((Integer)itemToId.get(item)).intValue() : Integer.parseInt(((String[])itemToEntry.get(item))[1]);
					queryField.setString(TextUtil.replaceAll(item.getText(), "\n", ""));
					return true;
				}
				// Failing a full match, the text after the first space is compared: query "main 5"
				// matches item "St. Main 5", and the query field becomes "St. Main 5".
				int k = text.indexOf(' ');
				if(k > 0)
				{
					text = text.substring(k + 1);
				}
				if(text.equalsIgnoreCase(query))
				{
					selectedId = itemToId.containsKey(item) ? ((Integer)itemToId.get(item)).intValue() : Integer.parseInt(((String[])itemToEntry.get(item))[1]);
					queryField.setString(TextUtil.replaceAll(item.getText(), "\n", ""));
					return true;
				}
			}
			
			j++;
		}
		return false;
	}

	protected final void close()
	{
		instance = null;
		// Cancelling the timer keeps a still scheduled delayed search from running after close.
		timer.cancel();
		
		super.close();
	}

	public final void setResults(Vector results)
	{
        // Server results replace any delayed search still scheduled for an older query.
        if(pendingTask != null)
        {
            pendingTask.cancel();
            pendingTask = null;
        }

        if(loadingDialog != null)
        {
            loadStartTime = 0L;
            host.removeScreen(loadingDialog);
            loadingDialog = null;
        }

        trimItems();

        if(itemToId == null)
            itemToId = new Hashtable();
        else
            itemToId.clear();

        // Up to 10 results are inserted at index 1, so the last one inserted is shown first.
        if(results != null && results.size() > 0)
        {
            int key = 0;
            synchronized(form)
            {
                for(Enumeration compEnum = results.elements(); compEnum.hasMoreElements();)
                {
                    TextLabelItem entry = (TextLabelItem)compEnum.nextElement();
                    StringItem item = new StringItem(null, entry.text + "\n");
                    item.setItemCommandListener(this);
                    item.setDefaultCommand(selectCommand);

                    form.insert(1, item);

                    itemToId.put(item, new Integer(entry.code));

                    key++;
                    if(key >= 10)
                    {
                        break;
                    }
                }
            }
            
            // Replays a parked command once, otherwise tries to resolve the query automatically.
            if(pendingCommand != null) {
                    handleCommand(pendingCommand, false);
                    pendingCommand = null;
            } else
                    matchExisting();
        } else {
        	// A null or empty result list leaves the list cleared and shows string 325.
        	FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)325));
        }
	}

	public final int getState()
	{
		// The state reported to StateProvider is the kind passed to the constructor.
		return kind;
	}
}
