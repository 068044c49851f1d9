/*
 * Packet with command 31 whose body adds one field per stored setting, with the encoding chosen by
 * id range: 0 to 63 string, 64 to 127 int, 128 to 191 byte flag. Protected ids are skipped. A
 * failure on one setting is logged and the loop moves on, so the packet still carries the rest.
 */
package unnamed;

import FenmeTor.Settings;

import java.util.Enumeration;
import java.util.Vector;

public final class ParameterCollector extends Packet {
    public ParameterCollector() {
        super((byte)0);
        super.command = (byte) 31;
    }

    protected final Vector buildBody() {
        int id = -1;
        Vector buf = super.buildBody();
        Settings settings = Settings.getInstance();
        for (Enumeration e = settings.getOptions().keys(); e.hasMoreElements(); ) {
            try {
                Integer key = (Integer) e.nextElement();
                id = key.intValue();
                if (Settings.isProtected(id)) {
                    continue;
                }
                if (Numeric.inRange(id, 64, 127))
                {
                    buf.addElement(PacketCodec.encodeIntField(id, settings.getInt(id)));
                } else if (Numeric.inRange(id, 128, 191))
                {
                    // Boolean settings are sent as byte 1 or 0.
                    buf.addElement(PacketCodec.encodeByteField(id, settings.getBoolean(id) ? (byte) 1 : 0));
                } else if (Numeric.inRange(id, 0, 63))
                {
                    buf.addElement(PacketCodec.encodeStringField(id, settings.getString(id)));
                } else {
                    // Ids of 192 and up, or negative ids, end here and are logged instead of sent.
                    throw new Exception("Не удалось определить тип параметра: "+id);
                }
            } catch (Exception e1) {
                new StringBuffer("Ошибка при сохранении параметра с id=").append(id).toString();
                //запишем в дебаг лог
                ErrorLog.handleException(e1);
            }
        }

        return buf;
    }
}
