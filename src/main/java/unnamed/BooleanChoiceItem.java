package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

/**
 * A yes/no form field (data type 4): one check box under the item's label. It is sent as byte
 * field 4, 1 when ticked and 0 when not.
 */
public final class BooleanChoiceItem extends ItemHandler {

    public BooleanChoiceItem(int id, String label, boolean checked) {
        super(id, (byte) 4, label, new Boolean(checked));
    }

    public final Item createItem() {
        ChoiceGroup group = new ChoiceGroup(this.text, Choice.MULTIPLE);
        group.append("", null);
        group.setSelectedIndex(0, ((Boolean) this.data).booleanValue());
        return group;
    }

    public final byte[] toBytes(Item item) {
        return PacketCodec.encodeByteField(4, (byte) (((ChoiceGroup) item).isSelected(0) ? 1 : 0));
    }

    /** "1" when ticked and "" when not, so a required box has to be ticked. */
    public final String toText(Item item) {
        return ((ChoiceGroup) item).isSelected(0) ? "1" : "";
    }
}
