/*
 * Builds an LCDUI Form from a vector of ItemHandler definitions. On select it either encodes and
 * sends the entered values, or just closes with a flag for the caller. load creates one Item per
 * non-null definition, appends it to the form, and records both the item-to-definition link and
 * the append order. It also adds an optional back command and a confirm command, either of which
 * may carry a custom label. commandAction maps relabelled commands back to their stock originals
 * through commandMap before acting, and load must have run before onEnter shows the form.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class FormScreen extends HostedScreen {
    /**
     * Set only when a select closes a non-sending form that has a callback; any other command with
     * a callback clears it.
     */
    private boolean pendingBack;
    private Vector fieldDefs;
    private Form form;
    private Hashtable itemFields;
    /**
     * Items in append order, which the itemFields Hashtable alone would not keep; encoding walks
     * this list.
     */
    private Vector itemList;
    private boolean keepOpen;
    private String title;
    private boolean showBack;
    private String backLabel;
    private String confirmLabel;
    private boolean sendMode;
    private int targetId;
    /**
     * Maps each relabelled Command to the stock command it stands for; null until load runs.
     */
    private Hashtable commandMap;

    /**
     * keepOpen is passed to sendList.
     */
    public FormScreen(ScreenState host, int targetId, String title, boolean showBack, Vector defs, String okLabel, String cancelLabel, boolean keepOpen) {
        super(host);
        this.itemFields = new Hashtable<>();
        this.itemList = new Vector<>();
        this.pendingBack = false;
        this.title = title;
        this.showBack = showBack;
        this.fieldDefs = defs;
        this.sendMode = true;
        this.confirmLabel = okLabel;
        this.backLabel = cancelLabel;
        this.targetId = targetId;
        this.keepOpen = keepOpen;
    }

    public FormScreen(ScreenState host, String title, boolean showBack, Vector defs, boolean sendMode) {
        // sendMode is set after delegating because the main constructor always sets it to true.
        this(host, 0, title, showBack, defs, (String) null, (String) null, true);
        this.sendMode = sendMode;
    }

    protected final boolean load() {
        // A built form is reused, so repeated loads neither rebuild items nor add commands twice.
        if (this.form != null) {
            return true;
        }
        this.form = new Form(this.title);
        if (this.fieldDefs != null) {
            Enumeration e = this.fieldDefs.elements();
            while (e.hasMoreElements()) {
                ItemHandler def;
                if ((def = (ItemHandler)e.nextElement()) != null) {
                    Item item = def.createItem();
                    this.itemFields.put(item, def);
                    this.itemList.addElement(item);
                    this.form.append(item);
                }
            }
        }
        this.commandMap = new Hashtable();
        Command cmd;
        if (this.showBack) {
            cmd = CommandManager.getCommandById((short) 189);
            if (!TextUtil.isBlank(this.backLabel)) {
                // The new Command copies the stock type and priority, so it is placed as the stock
                // one would be; commandMap links it back.
                Command custom = new Command(this.backLabel,
                        cmd.getCommandType(), cmd.getPriority());
                this.commandMap.put(custom, cmd);
                this.form.addCommand(custom);
            } else {
                this.form.addCommand(cmd);
            }
        }
        cmd = CommandManager.getCommandById((short) 193);
        if (!TextUtil.isBlank(this.confirmLabel)) {
            Command custom = new Command(this.confirmLabel,
                    cmd.getCommandType(), cmd.getPriority());
            this.commandMap.put(custom, cmd);
            this.form.addCommand(custom);
        } else {
            this.form.addCommand(cmd);
        }
        this.form.setCommandListener(this);
        return true;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (Screen.isDebug()) {
            return;
        }
        if (cmd == null) {
            return;
        }
        Object o;
        // Swapping relabelled commands for their originals lets the comparisons below treat both
        // alike.
        if ((o = this.commandMap == null ? null : this.commandMap.get(cmd)) != null) {
            cmd = (Command)o;
        }
        if (cmd == CommandManager.cmdSelect) {
            if (this.sendMode) {
                Vector bytes = new Vector();
                Enumeration keys = this.itemList.elements();
                while (keys.hasMoreElements()) {
                    Item item = (Item)keys.nextElement();
                    ItemHandler def = (ItemHandler)this.itemFields
                            .get(item);
                    // A label ending in '*' marks a required field; if its text is blank, a notice
                    // naming the field is shown and the form stays open with nothing sent.
                    if (!TextUtil.isBlank(item.getLabel())
                            && item.getLabel().endsWith("*")
                            && TextUtil.isBlank(def.toText(item))) {
                        FenmeTorMidlet.getInstance().showNotice(new StringBuffer(String.valueOf(ResourceStore
                                .getString((short) 313))).append(':').append(' ').append(def.text).toString());
                        return;
                    }
                    byte[] b;
                    // Items whose handler yields null bytes are left out. Each kept item adds two
                    // entries, its data and then int field 100 with the handler's id, so fields
                    // with ids 7 and 9 give [data7, id7, data9, id9].
                    if ((b = def.toBytes(item)) != null) {
                        bytes.addElement(b);
                        ItemHandler def2 = def;
                        bytes.addElement(PacketCodec.encodeIntField(100,
                                def.id));
                    }
                }
                RequestQueue
                        .sendList(this.targetId, bytes, this.keepOpen);
            } else if (super.callback != null) {
                this.pendingBack = true;
            }
            this.close();
            return;
        }
        // With a callback present, any other command closes the form with pendingBack cleared;
        // without one, the base handling applies.
        if (super.callback != null) {
            this.pendingBack = false;
            this.close();
            return;
        }
        super.commandAction(cmd, d);
    }

    public final void onEnter(Screen prevScreen) {
        // The title is reapplied on every entry.
        this.form.setTitle(this.title);
        show(this.form);
    }

    public final Object getFieldValue(int fieldId) {
        ItemHandler def = (ItemHandler)this.itemFields
                .get((Item)this.itemList.elementAt(0));
        Item item = (Item)this.itemList.elementAt(0);
        return ((TextField) item).getString();
    }

    public final boolean isBackRequested() {
        return this.pendingBack;
    }
}
