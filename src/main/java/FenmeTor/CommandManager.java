/*
 * Maps one-byte server command codes to LCDUI Command objects and back, builds menus from lists of
 * codes, and turns a chosen Command into either a request for ActionDispatcher or a local action.
 * getCommand creates one Command per code, caches it, and records it in one of two reverse tables:
 * byteByCommand for ordinary codes, or byteByPanelCommand for codes in listedCodes or 101..150.
 * executeCommand looks a Command up in those tables to choose its path. getCommandById keeps a
 * separate set of standard soft-key commands in static fields. The static state also holds the
 * ignored-code list that every list builder applies, the clock-known flag, and the wait-screen
 * timeout task guarded by lock.
 */
package FenmeTor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.ActionDispatcher;
import unnamed.ActionRequest;
import unnamed.HostedScreen;
import unnamed.ChatInputForm;
import unnamed.CheckItem;
import unnamed.ConfirmDialog;
import unnamed.ErrorLog;
import unnamed.OrderState;
import unnamed.ServerTable;
import unnamed.LoginScreen;
import unnamed.WaitScreen;
import unnamed.MenuCanvas;
import unnamed.DialogListener;
import unnamed.PagedListForm;
import unnamed.PhraseScreen;
import unnamed.RequestQueue;
import unnamed.ResourceStore;
import unnamed.MenuCanvasListener;
import unnamed.Screen;
import unnamed.ScreenState;
import unnamed.ScreenHandler;
import unnamed.ListSelectionPacket;
import unnamed.DialTask;
import unnamed.TextList;
import unnamed.TextUtil;
import unnamed.ItemScreen;

public final class CommandManager implements DialogListener, MenuCanvasListener
{

    /**
     * Cache of one Command per code, keyed by Byte and created on the first getCommand call.
     * Returning the same instance each time lets the reverse tables find a command by identity.
     */
    private static Hashtable commandCache = null;

    /**
     * The leading and trailing commas let a search for ",code," match whole numbers only, so ",4,"
     * matches 4 but not 40 or 44. Codes are compared as the signed byte value, because the search
     * text is built from the signed byte.
     */
    private static String listedCodes = ",7,10,12,32,35,36,37,4,5,39,40,41,42,43,44,45,46,47,48,";

    public static Command cmdBack;
    public static Command cmdSelect;
    public static Command cmdCancel;
	public static Command cmdOk;
	public static Command cmdNo;
	public static Command cmdHelp;

	private static Command cmdExit;
    public static Command cmdNext;
    private static Command cmdPrevious;
    public static Command cmdMenu;
    public static Command cmdRetry;
    private static Command cmdClose;

	private static Command cmdDefault;


    /**
     * Reverse table for ordinary codes. executeCommand sends these codes to the server, unless
     * applyMode or handleSpecialCode takes them first.
     */
    private static Hashtable byteByCommand = new Hashtable();
    private static Hashtable commandByByte = new Hashtable();
    /**
     * Reverse table for panel codes, which executeCommand handles on the current screen.
     */
    private static Hashtable byteByPanelCommand = new Hashtable();

    private static CommandManager instance;

    // Время сервера известно; управляется через setClockKnown()/clearClockKnown().
    private static boolean clockKnown = false;

    /**
     * The label comes from resource 9000 plus the unsigned code, so code -56 (unsigned 200) reads
     * string 9200. The method is synchronized because the cache is created and filled lazily.
     * Every code is also put in commandByByte.
     */
    public static synchronized Command getCommand(byte commandByte)
    {
        if (commandCache == null)
        {
            commandCache = new Hashtable();
        }
        Byte key = new Byte(commandByte);
        if (!CommandManager.commandCache.containsKey(key))
        {
            Command command = new Command(ResourceStore.getString((short) (9000 + (0xff & commandByte))), Command.ITEM, 0);
            commandCache.put(key, command);
            // Коды из listedCodes и из диапазона 101..150 — панельные команды экрана.
            if ((CommandManager.listedCodes.indexOf(new StringBuffer(",").append(commandByte).append(",").toString()) < 0) && (((0xff & commandByte) < 101) || ((0xff & commandByte) > 150)))
            {
                // Ordinary path, for example code 3, which is not listed and is below 101. Code 40
                // (listed) and code 120 (in the range) take the panel path below.
                CommandManager.commandByByte.put(new Byte(commandByte), command);
                CommandManager.byteByCommand.put(command, new Byte(commandByte));
                return command;
            }
            CommandManager.commandByByte.put(new Byte(commandByte), command);
            CommandManager.byteByPanelCommand.put(command, new Byte(commandByte));
            return command;
        }
        return (Command) commandCache.get(key);
    }

    /**
     * After this call, the next getCommandById call creates fresh commands, reading their labels
     * from ResourceStore again.
     */
    public final static void clearCommands()
    {
        cmdDefault = null;
        cmdMenu = null;
        cmdClose = null;
		cmdRetry = null;
        cmdHelp = null;
		cmdPrevious = null;
		cmdNext = null;
		cmdExit = null;
		cmdNo = null;
		cmdOk = null;
		cmdCancel = null;
		cmdSelect = null;
		cmdBack = null;
    }

    /**
     * The id selects the field and is also the resource string id of the label. Any id not listed
     * below shares the cmdDefault slot, so once that slot is filled it is returned for every such
     * id until clearCommands runs.
     */
    public final static Command getCommandById(short id)
    {
        int type;
		Command command;

		if ((command = (id == 188 ? cmdBack	: id  == 193 ? cmdSelect : id  == 189 ? cmdCancel:
			id  == 190 ? cmdOk :	id  == 191 ? cmdNo : id  == 192 ? cmdHelp :
			id  == 196 ? cmdExit : id  == 194 ? cmdNext : id  == 195 ? cmdPrevious :
			id  == 197 ? cmdMenu : id  == 139 ? cmdRetry : id  == 198 ? cmdClose : cmdDefault )) == null)
        {


            // Ids 193, 190, 194 and 197 map to OK; 189 and 192 map to BACK; 191 maps to CANCEL;
            // 139 maps to EXIT; every other id, 188 included, maps to ITEM.
            type = id  == 193 || id  == 190 || id  == 194 || id  == 197 ?
				Command.OK : id  == 189 || id  == 192 ? Command.BACK :
			id  == 191 ? Command.CANCEL : id  == 139 ? Command.EXIT : Command.ITEM;


            command = new Command(ResourceStore.getString(id), type, 1);



            if (id  == 188)
            {
                cmdBack = command;
            } else if (id  == 193) {
                cmdSelect = command;
            } else if (id  == 189) {
                cmdCancel = command;
			} else if (id  == 190) {
                cmdOk = command;
			} else if (id  == 191) {
                cmdNo = command;
            } else if (id  == 192) {
                cmdHelp = command;
			} else if (id  == 196) {
                cmdExit = command;
            } else if (id  == 194) {
				cmdNext = command;
            } else if (id  == 195) {
                cmdPrevious = command;
            } else if (id  == 197) {
                cmdMenu = command;
            } else if (id  == 139) {
                cmdRetry = command;
            } else if (id  == 198) {
                cmdClose = command;
			} else {
                cmdDefault = command;
            }
        }
        return command;
    }

    /**
     * Both lookups unbox the code and go through getCommand, so they share its cache.
     */
    public static Command getCommandFromByte(Byte code)
    {
        return CommandManager.getCommand(code.byteValue());
    }

    public static Command getCommandFromByteAlt(Byte code)
    {
        return CommandManager.getCommand(code.byteValue());
    }

    /**
     * Commands built by getCommandById, and renamed copies from localizeCommand, are in neither
     * table and return false here.
     */
    public final static boolean isMainCommand(Command command)
    {
        return (CommandManager.byteByCommand.get(command) != null || isPanelCommand(command));
    }

    public final static boolean isPanelCommand(Command command)
    {
        return (Byte) CommandManager.byteByPanelCommand.get(command) != null;
    }

    /**
     * Returns 0 for any command that is not a panel command, so callers cannot tell a missing
     * entry from code 0.
     */
    public final static byte getPanelCode(Command command)
    {
        if ((Byte) CommandManager.byteByPanelCommand.get(command) != null)
        {
            return ((Byte) CommandManager.byteByPanelCommand.get(command)).byteValue();
        }
        return 0;
    }

    /**
     * Drops zero and ignored codes and never returns null; a null array gives an empty Vector.
     */
    public final static Vector buildCommandList(byte[] codes)
    {
        Vector commands = new Vector();
        if (codes != null)
        {
            for (int i = 0; i < codes.length; i++)
            {
                if (codes[i] != 0 && !isIgnoredCode(codes[i]))
                {
                    commands.addElement(new Byte(codes[i]));
                }
            }
            return commands;
        }
        return commands;
    }

    /**
     * Returns true when the code is fully handled here and must not be sent. Code -3 opens a
     * confirmation whose result comes back to onDialogResult with request id 1. Code -6 is handled
     * only when the session flag is set and the token is not blank; otherwise it is sent as usual.
     * Code 1 is handled here unless the host type is 2.
     */
    private static boolean handleSpecialCode(byte hostType, byte code)
    {
		if (code == -3) {
			ConfirmDialog.show(FenmeTorMidlet.getInstance().getStateManager().getCurrentState(), ResourceStore.getString((short) 199), ResourceStore.getString((short) 200), instance, 1);
			return true;
		}
        if (code == -6 && FenmeTorMidlet.getInstance().isDispatcherCallAllowed() && !TextUtil.isBlank(FenmeTorMidlet.getInstance().getDispatcherPhone()))
        {
			ActionDispatcher.enqueue(new DialTask(FenmeTorMidlet.getInstance().getDispatcherPhone()));
            return true;
		}

		if (code == 1 && hostType != 2) {
			if (RequestQueue.hasPending()) {
				// With a request still pending, code 1 is queued as an ActionRequest with state 0
				// instead of switching the state.
				ActionDispatcher.enqueueSafe(new ActionRequest(code, 0));
			} else {
				// With nothing pending, the state switches to the host that ServerTable returns,
				// and nothing is sent.
				FenmeTorMidlet.getInstance().setCurrentState(ServerTable.getOrCreateHost(FenmeTorMidlet.getInstance()));
			}
			return true;
        }
        return false;
    }

    // Выполняет команду на текущем экране активного состояния.
    public final static void dispatchCommand(javax.microedition.lcdui.Command command)
    {
        // The current screen must be a HostedScreen, or null.
        executeCommand((HostedScreen) FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getCurrentScreen(), command);
    }

    // Коды, к которым прикладываются данные экрана: 10, 48, 32, 40..47 и 101..150.
    public final static boolean isTextInputCode(byte code)
    {
        // The 101..150 test uses the unsigned value, because those codes are negative as signed
        // bytes (150 is -106).
        if (code == 10 || code == 48 ||
                code == 32 || (code >= 40 && code <= 47) ||
                (0xff & code) >= 101 && (0xff & code) <= 150)
        {
            return true;
        }
        return false;
    }

    /**
     * Ordinary commands go through applyMode, then the special codes, then a request carrying the
     * StateProvider state of the screen, or 0. Panel commands go through applyMode, then code 7,
     * then the text-input codes and codes 35, 36 and 37. A command found in neither table, such as
     * a standard soft key or a renamed copy, does nothing here.
     */
    public final static void executeCommand(HostedScreen screen, javax.microedition.lcdui.Command command)
    {
        Byte byteCommand;
		if ((byteCommand = (Byte) byteByCommand.get(command)) != null) {

            // Команду смены режима обрабатывает FenmeTorMidlet, на сервер она не уходит.
            if (FenmeTorMidlet.getInstance().applyMode(byteCommand.byteValue()))
            {
                return;
            }

            byte hostType = 0;
            if (screen != null)
            {
                // The host type matters only for code 1 in handleSpecialCode; without a screen it
                // stays 0.
                hostType = screen.host.getType();
            }
			if (!handleSpecialCode(hostType , byteCommand.byteValue())) {
				ActionDispatcher.enqueueSafe(new ActionRequest(byteCommand, (screen instanceof StateProvider ?
					((StateProvider) screen).getState() : 0)));
				return;
			}
	    } else {
            // Any other panel code that has no branch below falls through and does nothing.
            byteCommand = (Byte) CommandManager.byteByPanelCommand.get(command);

			if (byteCommand != null) {
				if (FenmeTorMidlet.getInstance().applyMode(byteCommand.byteValue()))
				{
					return;
				}

                // Код 7: закрыть текущий экран.
                if (byteCommand.byteValue() == 7)
                {
                    // Code 7 dereferences the screen, so it requires a non-null screen.
                    screen.requestClose();
                    return;
                }

                if (isTextInputCode(byteCommand.byteValue()))
                {
                    if (screen instanceof PagedListForm)
                    {
                        // A screen that is not the root of its host is passed to showScreen before
                        // its values are read.
                        if (screen != screen.host.getRootScreen())
                        {
                            FenmeTorMidlet.getInstance().showScreen(screen, null);
                        }
                        // Evaluated before the data is read; an OrderState host bypasses
                        // enqueueSafe.
                        boolean orderHost = screen.host instanceof OrderState;
                        // When no values are checked, nothing is queued and the method falls
                        // through to its end.
                        if (((PagedListForm) screen).getCheckedValues() != null)
                        {
                            // На стартовом экране запрос ставится через enqueueDirect.
                            if (orderHost)
                            {
                                // The packet carries the list id, the checked values and the
                                // command code, so the server knows which list and which action.
                                ActionDispatcher.enqueueDirect(new ListSelectionPacket(((PagedListForm) screen).listId, ((PagedListForm) screen).getCheckedValues(), byteCommand));
                                return;
                            }
                            ActionDispatcher.enqueueSafe(new ListSelectionPacket(((PagedListForm) screen).listId, ((PagedListForm) screen).getCheckedValues(), byteCommand));
                            return;
                        }
                    }
                    else if (screen instanceof ItemScreen)
                    {
                        if (screen != screen.host.getRootScreen())
                        {
                            FenmeTorMidlet.getInstance().showScreen(screen, null);
                        }
                        boolean orderHost = screen.host instanceof OrderState;
                        // Same flow as the PagedListForm branch, using formId and the selected
                        // indices.
                        if (((ItemScreen) screen).selectedIndices() != null)
                        {
                            if (orderHost)
                            {
                                ActionDispatcher.enqueueDirect(new ListSelectionPacket(((ItemScreen) screen).formId, ((ItemScreen) screen).selectedIndices(), byteCommand));
                                return;
                            }
                            ActionDispatcher.enqueueSafe(new ListSelectionPacket(((ItemScreen) screen).formId, ((ItemScreen) screen).selectedIndices(), byteCommand));
                            return;
                        }
                    }
                }
                else if (byteCommand.byteValue() == 35)
                {
                    // Codes 35, 36 and 37 open local screens and send nothing from here.
                    ChatInputForm.getInstance().onEnter((Screen) null);
                    return;
                }
                else if (byteCommand.byteValue() == 36)
                {
                    LoginScreen.getInstance().onEnter((Screen) null);
                    return;
                }
                else if (byteCommand.byteValue() == 37)
                {
                    PhraseScreen.open(screen.host);
                    return;
                }
            }
        }

    }

    // Добавляет команды из списка кодов в меню; возвращает true, если что-то добавлено
    // (или единственный код равен 0).
    public static boolean addCommandsToMenu(MenuCanvas screenMenu, byte whereToShowFirstCommand, byte whereToShowOtherCommands,
            Vector losCodes, Hashtable namesByCommands, Hashtable localizedCommands)
    {
        // Only first slots 1 or 2 together with other slots 3 or 4 are handled; any other pair
        // returns false with the menu unchanged. The ignored codes are removed from the caller's
        // Vector itself.
        boolean menuNotEmpty = false;

        if (losCodes != null)
        {
            removeIgnoredCodes(losCodes);
			if (whereToShowFirstCommand == 1 || whereToShowFirstCommand == 2) {
				if (whereToShowOtherCommands == 3 || whereToShowOtherCommands == 4) {
					if (losCodes.size() > 0) {
						if (losCodes.size() != 1) {
							// With several codes, for example [5, 9] with slots 1 and 3, slot 1
							// gets the standard command 194 and slot 3 gets the commands for 5 and
							// 9.
							int textId = whereToShowFirstCommand == 1 ? 194 : 196;
							screenMenu.setCommand(getCommandById((short)textId), whereToShowFirstCommand);

							for (Enumeration els = losCodes.elements(); els.hasMoreElements();)
							{
								Byte p = (Byte) els.nextElement();
								if (p.byteValue() != 0)
								{
									Command cmd;
									if ((cmd = getCommand(p.byteValue())) != null) {
										screenMenu.setCommand(localizeCommand(cmd, p, namesByCommands, localizedCommands), whereToShowOtherCommands);
										menuNotEmpty = true;
									}
								}
							}
						} else {
							// A single code goes straight into the first slot, with no standard
							// command added.
							if (((Byte) losCodes.elementAt(0)).byteValue() != 0) {

								Command cmd;
								if ((cmd = getCommand(((Byte) losCodes.elementAt(0)).byteValue())) != null) {
									menuNotEmpty = true;
									screenMenu.setCommand(localizeCommand(cmd, (Byte) losCodes.elementAt(0), namesByCommands, localizedCommands), whereToShowFirstCommand);
								}

							} else {
								// A single code of 0 returns true without setting any command.
								return true;
							}
						}
					}
				}
			}
		}

        return menuNotEmpty;
    }

    /**
     * Returns the Commands, renamed through localizeCommand where a name is given, for the
     * non-zero codes that are not ignored. Like addCommandsToMenu, it removes ignored codes from
     * the caller's Vector.
     */
    public final static Vector mapCommands(Vector codes, Hashtable namesForCommands, Hashtable commandActions)
    {
        Vector result = new Vector();

        if (codes != null)
        {
            removeIgnoredCodes(codes);
            if (codes.size() > 0)
            {
                Enumeration enumeration = codes.elements();
                while (enumeration.hasMoreElements())
                {
                    Byte element = (Byte) enumeration.nextElement();
                    if (element.byteValue() == 0)
                    {
                        continue;
                    }
                    Command command;
                    if ((command = getCommand(element.byteValue())) != null)
                    {
                        result.addElement(localizeCommand(command, element, namesForCommands, commandActions));
                    }
                }
                return result;
            }
        }

        return result;
    }

    private static void removeIgnoredCodes(Vector codes)
    {
        if (codes != null)
        {
            // Walks backwards, so removing an element does not shift the next one past the loop.
            for (int i = codes.size() - 1; i >= 0; i--)
            {
                if (CommandManager.isIgnored((Byte) codes.elementAt(i)))
                {
                    codes.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Fills slots 1/3 from the first list, 2/4 from the second, and slot 5 from defaultCode when it
     * is non-zero. Always returns false. Both lists may be changed.
     */
    public static boolean addCommandSets(MenuCanvas menu, Vector firstCodes, byte defaultCode, Vector secondCodes, Hashtable namesForCommands, Hashtable commandActions)
    {
		// Если первого списка нет, первая команда второго списка переносится в первый.
		if ((firstCodes == null || firstCodes.size() == 0) && secondCodes != null && secondCodes.size() > 1) {
			// The move happens only when the second list has two or more codes. For example, an
			// empty first list and a second list of [4, 8] become [4] and [8]; a second list of
			// [4] stays in place.
			firstCodes = new Vector();
			firstCodes.addElement(secondCodes.elementAt(0));
			secondCodes.removeElementAt(0);
		}

		removeIgnoredCodes(firstCodes);
		if (firstCodes != null && firstCodes.size() > 0) {
			addCommandsToMenu(menu, (byte) 1, (byte) 3, firstCodes, namesForCommands, commandActions);
		}
		removeIgnoredCodes(secondCodes);
		if (secondCodes != null && secondCodes.size() > 0) {
			addCommandsToMenu(menu, (byte) 2, (byte) 4, secondCodes, namesForCommands, commandActions);
		}

        if (defaultCode != 0)
        {
            // The default code is not checked against the ignored list and always fills slot 5
            // when it is non-zero.
            menu.setCommand(localizeCommand(getCommand(defaultCode), new Byte(defaultCode), namesForCommands, commandActions), (byte) 5);
        }

        return false;
    }

    /**
     * When namesForCommands holds a non-blank name for the code, this builds a new Command with
     * that label and the original type and priority, and records the copy against the original in
     * commandActions. Callers need that map, because the copy is not in either reverse table.
     */
    private static Command localizeCommand(Command command, Byte code, Hashtable namesForCommands, Hashtable commandActions)
    {
        Command result = command;
        String string;
        if ((namesForCommands != null) && namesForCommands.containsKey(code) && !TextUtil.isBlank(string = (String) namesForCommands.get(code)))
        {
            result = new Command(string, command.getCommandType(), command.getPriority());
            if (commandActions != null)
            {
                commandActions.put(result, command);
            }
        }
        return result;
    }

    /**
     * Sets the static instance that handleSpecialCode passes to ConfirmDialog as listener, so a
     * CommandManager must exist before code -3 is handled.
     */
    CommandManager()
    {
        instance = this;
        MenuCanvas.setGlobalListener(this);
    }

    /**
     * The check item and its text share the group code, and the leading space separates the text
     * from the box.
     */
    public static void addCheckItem(TextList list, int code, String text, boolean checked)
    {
        CheckItem checkItem = new CheckItem(checked);
        checkItem.setGroup(code);
        list.add(checkItem, false);
        // Пробел отделяет текст от галки.
        list.addWrapped(new StringBuffer().append(' ').append(text).toString(), list.getTextColor(), 0, code, 0, 0, "");
    }

    /**
     * The leading space is added only when an image comes before the text.
     */
    public static void addTextWithImage(TextList list, String text, Image image, int code, int level, int extra, String detail)
    {
        if (image != null)
        {
            list.addImage(new Image[] { image }, null, null, code);
        }
        list.addWrapped((image != null ? new StringBuffer().append(" ").append(text).toString() : text), list.getTextColor(), 0, code, level, extra, detail);
        list.addItem(code, level, extra);
    }

    public final static void addImageItem(TextList list, String text, Image image, int code)
    {
        CommandManager.addTextWithImage(list, text, image, code, 0, 0, "");
    }

    public final static boolean isShown(MenuCanvas canvas)
    {
        if (canvas == null)
        {
            return false;
        }
        return canvas.isShown();
    }

    /**
     * Runs ClockHintTask 500 ms after the call and then every 10 s. Each call creates a new Timer,
     * so calling it twice runs two schedules.
     */
    public static void scheduleTimer()
    {
        ClockHintTask hintTask = new ClockHintTask();
        Timer timer = new Timer();
        timer.schedule(hintTask, 500L, 10000L);
    }

    public final static synchronized void setClockKnown()
    {
        CommandManager.clockKnown = true;
    }

    public final static synchronized void clearClockKnown()
    {
        CommandManager.clockKnown = false;
    }

    public final static synchronized boolean isClockKnown()
    {
        return CommandManager.clockKnown;
    }

    public final void onSelectionChanged(MenuCanvas canvas)
    {
    }

    /**
     * Refreshes the current screen of the current state. Any exception, including a missing
     * screen, is swallowed.
     */
    public final void onActivate()
    {
        try
        {
            Screen current;
            (current = ((FenmeTorMidlet.getInstance().getStateManager().getCurrentState()).getCurrentScreen())).onUpdate();
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Default theming: the title is always shown, the default theme offset is -1, and the font
     * size is applied.
     */
    public static void applyTheme(MenuCanvas canvas)
    {
        CommandManager.applyThemeTo(canvas, false, -1, true);
    }

    /**
     * themeOffset is passed to every color lookup. titleBySetting lets setting 129 hide the title;
     * otherwise the title is shown. applyFont decides whether the font style is applied.
     */
    public static void applyThemeTo(MenuCanvas canvas, boolean titleBySetting, int themeOffset, boolean applyFont)
    {
		if (canvas == null)
			return;

        short alpha;
        // On displays with more than two alpha levels, setting 73 is subtracted from 255, so 55
        // gives 200. Otherwise the canvas is fully opaque.
        if (FenmeTorMidlet.display.numAlphaLevels() > 2)
        {
			alpha = (short) (255 - (Settings.getInstance().getInt(73)));
            Settings.getInstance().getInt(74);
        }
        else
        {
            alpha = 255;
        }
        // Color settings 7, 5, 1, 4, 2 and 8 are passed in this order; the last argument, 255, is
        // passed unchanged.
        canvas.setColors(Settings.getInstance().getColor(7,themeOffset),
						Settings.getInstance().getColor(5,themeOffset),
						Settings.getInstance().getColor(1,themeOffset),
                        Settings.getInstance().getColor(4,themeOffset),
						Settings.getInstance().getColor(2,themeOffset),
						Settings.getInstance().getColor(8,themeOffset),
                        alpha, (short) 255);

        // Only a TextList takes the two extra color overrides, from color settings 6 and 3.
        if (canvas instanceof TextList)
        {
            ((TextList) canvas).setColorOverride(16777216, Settings.getInstance().getColor(6,themeOffset));
            ((TextList) canvas).setColorOverride(33554432, Settings.getInstance().getColor(3,themeOffset));
        }

		if (titleBySetting)
        {
            canvas.setTitleHidden(   Settings.getInstance().getBoolean(129));
        } else {
            canvas.setTitleHidden(false);

        }
        byte fontSize = Font.SIZE_SMALL;
        // Setting values 0, 1 and 2 map to small, medium and large; any other value keeps the
        // small size.
        switch (Settings.getInstance().getInt(65))
        {
            case 0:
            {
                fontSize = Font.SIZE_SMALL;
                break;
            }
            case 1:
            {
                fontSize = Font.SIZE_MEDIUM;
                break;
            }
            case 2:
            {
                fontSize = Font.SIZE_LARGE;
                break;
            }
        }
        byte titleFontSize = Font.SIZE_SMALL;
        switch (Settings.getInstance().getInt(66))
        {
            case 0:
            {
                titleFontSize = Font.SIZE_SMALL;
                break;
            }
            case 1:
            {
                titleFontSize = Font.SIZE_MEDIUM;
                break;
            }
            case 2:
            {
                titleFontSize = Font.SIZE_LARGE;
                break;
            }
        }
        // The body font size is applied only when asked for, while the title font size is always
        // set.
        if (applyFont)
        {
            canvas.setFontSize(fontSize);
        }
        canvas.setTitleFontSize(titleFontSize);
        return;
    }

    /**
     * The index must fall within the 18 entries of flags.
     */
    public final static int getFlag(int index)
    {
        return flags[index];
    }

    public static void showWaiting()
    {
        showProgress(ResourceStore.getString((short) 202), null);
    }

    // Показывает окно ожидания и запускает таймер на 30 секунд.
    public static void showProgress(String texts, ScreenHandler listener)
    {
        // Cancelling the previous task first leaves only the latest wait screen with a live
        // 30-second timeout. Each call still creates its own Timer.
        WaitScreen form = new WaitScreen(FenmeTorMidlet.getInstance().getStateManager().getCurrentState(), ResourceStore.getString((short) 203), texts, true);
        FenmeTorMidlet.getInstance().showScreen(form, ResourceStore.getString((short) 203));
        synchronized (lock)
        {
            if (timeoutTask != null)
            {
                timeoutTask.cancel();
            }
            timeoutTask = new WaitTimeoutTask();
            Timer timer = new Timer();
			timer.schedule(timeoutTask, 30000L);
        }
    }

    /**
     * The timeout is cancelled under lock before the dialogs are closed, and the dialogs of the
     * current state are closed while holding the midlet's stateLock.
     */
    public static void hideProgress()
    {

        synchronized (lock)
        {
            if (timeoutTask != null)
            {
                timeoutTask.cancel();
            }
        }
        final ScreenState stackRoot = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();
        synchronized (FenmeTorMidlet.getInstance().stateLock)
        {
            stackRoot.closeDialogs();
        }
        System.currentTimeMillis();
    }

    /*
     * Обработка сообщений с сервера
     */

    public final void onDialogResult(int id, byte code)
    {
        // Id 1 is the confirmation opened for code -3. Only the result code 0 sends code -3 to the
        // server; any other result is dropped.
        try
        {
            switch (id)
            {
                case 1:
                {

                    if (code == 0)
                    {
                        ActionDispatcher.enqueueSafe(new ActionRequest((byte) -3, 0));
                        break;
                    }
                    break;
                }
                default:
                {
                    // Any other id is turned into an exception carrying that id and is logged by
                    // the catch below instead of being thrown to the caller.
                    Exception e = new Exception(new StringBuffer("\u041f\u0440\u0438\u0448\u0435\u043b \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0439 \u043a\u043e\u0434 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f: ").append(id).toString());
                    throw e;
                }
            }
            return;
        }
        catch (Exception e)
        {
            ErrorLog.logException(e);
        }
    }

    /**
     * Read only through getFlag; the valid indexes are 0..17.
     */
    private static short[] flags =
            {
                    1, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0
            };

    /**
     * Guards timeoutTask between showProgress, hideProgress and the timer thread.
     */
    private static Object lock = new Object();
    private static TimerTask timeoutTask;
    /**
     * Shared with whoever calls setIgnoredCodes. Vector.indexOf compares Bytes by value, and null
     * means no code is ignored.
     */
    private static Vector ignoredCodes;

    public final static void setIgnoredCodes(Vector codes)
    {
        CommandManager.ignoredCodes = codes;
    }

    public final static boolean isIgnoredCode(byte code)
    {
        return isIgnored(new Byte(code));
    }

    private static boolean isIgnored(Byte code)
    {
        return ((CommandManager.ignoredCodes != null) && CommandManager.ignoredCodes.indexOf(code) >= 0);
    }

    // Если текущий экран — окно ожидания, закрывает его и показывает сообщение.
    static void closeTimedOutWait()
    {
        // Acts only when the current screen is still a WaitScreen.
        Screen current = ((FenmeTorMidlet.getInstance().getStateManager().getCurrentState()).getCurrentScreen());
        if (current instanceof WaitScreen)
        {
            // A hosted screen is removed through its host; any other screen is removed from the
            // current state. A titled message from resources 187 and 201 is shown after either.
            if (current instanceof HostedScreen)
            {
                ((HostedScreen) current).host.removeScreen((HostedScreen) current);
            }
            else
            {
                FenmeTorMidlet.getInstance().getStateManager().getCurrentState().removeScreen(current);
            }
            FenmeTorMidlet.getInstance().showTitledMessage(ResourceStore.getString((short) 187), ResourceStore.getString((short) 201));
        }
    }

}
