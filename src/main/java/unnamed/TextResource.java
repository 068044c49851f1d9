/*
 * Reads text files bundled with the application. readLines loads a resource into memory, drops a
 * UTF-8 byte order mark, decodes the bytes with BinaryUtils.readString and splits the text into
 * lines. readProperties builds on readLines, turning lines of the form number=value into an
 * Integer-keyed Hashtable. The instance fields are only set by the constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TextResource {
    boolean loaded;
    boolean trimmed;
    byte kind;

    public TextResource(boolean loaded, boolean trimmed, byte kind) {
        this.loaded = loaded;
        this.trimmed = trimmed;
        this.kind = kind;
    }

    public TextResource() {
    }

    public static Vector readLines(String path) {
        InputStream resourceAsStream;
        Vector lines;
        try {
            resourceAsStream = TextResource.class.getResourceAsStream(path);
            // A missing resource gives an empty Vector; null is returned only when reading fails.
            if (resourceAsStream == null) {
                return new Vector();
            }
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            lines = new Vector();
            Vector bytes = new Vector();
            while (dataInputStream.available() > 0) {
                bytes.addElement(new Byte(dataInputStream.readByte()));
            }
            resourceAsStream.close();
            byte[] data = new byte[bytes.size()];
            // Two bytes or fewer give no lines, which also ensures at least three bytes for the
            // mark check below.
            if (bytes.size() <= 2) {
                return lines;
            }
            for (int i = 0; i < bytes.size(); i++) {
                data[i] = ((Byte) bytes.elementAt(i)).byteValue();
            }
            int start = 0;
            // Skip a UTF-8 byte order mark
            if ((data[0] & 0xff) == 239 && (data[1] & 0xff) == 187 && (data[2] & 0xff) == 191) {
                start = 3;
            }
            String text = BinaryUtils.readString(data, start, data.length - start, true);
            // Carriage returns become line feeds, so CR, LF and CRLF files all split on one
            // character; a CRLF pair turns into two breaks.
            String normalized = text.replace('\r', '\n');
            for (String line : TextUtil.split(normalized, '\n')) {
                lines.addElement(line);
            }
            return lines;
        } catch (Exception e) {
            ErrorLog.reportError(new StringBuffer("Ошибка чтения файла ").append(path).toString(), e);
            return null;
        }
    }

    public static Hashtable readProperties(String path) {
        boolean skip;
        try {
            Vector lines = readLines(path);
            if (lines == null) {
                return null;
            }
            Hashtable properties = new Hashtable();
            Enumeration elements = lines.elements();
            while (elements.hasMoreElements()) {
                String line = (String) elements.nextElement();
                // Blank lines and lines whose first character is ';' are skipped; a ';' after
                // leading spaces does not count.
                if (line.trim().length() <= 0) {
                    skip = true;
                } else {
                    skip = line.substring(0, 1).equalsIgnoreCase(";");
                }
                if (!skip) {
                    // Splits at the first '=', so '12 = Hello' stores 12 with 'Hello'. A line that
                    // starts with '=' is skipped, a key that is not a number is logged and
                    // skipped, and a repeated key keeps the last value.
                    int indexOf = line.indexOf(61);
                    if (indexOf > 0 && indexOf < line.length()) {
                        try {
                            properties.put(new Integer(Integer.parseInt(line.substring(0, indexOf).trim())), line.substring(indexOf + 1, line.length()).trim());
                        } catch (Exception e) {
                            ErrorLog.handleException(e);
                        }
                    }
                }
            }
            return properties;
        } catch (Exception e) {
            ErrorLog.reportError(new StringBuffer("Ошибка чтения файла ").append(path).toString(), e);
            return null;
        }
    }
}
