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

    public TextResource(boolean z, boolean z2, byte b) {
        this.loaded = z;
        this.trimmed = z2;
        this.kind = b;
    }

    public TextResource() {
    }

    /**
     * Reads a resource as text lines. A missing resource, or one of two bytes or fewer, gives an
     * empty Vector. A read error is logged and gives null.
     */
    public static Vector readLines(String str) {
        InputStream resourceAsStream;
        Vector vector;
        try {
            resourceAsStream = TextResource.class.getResourceAsStream(str);
            if (resourceAsStream == null) {
                return new Vector();
            }
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            vector = new Vector();
            Vector vector2 = new Vector();
            while (dataInputStream.available() > 0) {
                vector2.addElement(new Byte(dataInputStream.readByte()));
            }
            resourceAsStream.close();
            byte[] bArr = new byte[vector2.size()];
            // Past this check at least three bytes exist, so the mark test can read index 2.
            if (vector2.size() <= 2) {
                return vector;
            }
            for (int i = 0; i < vector2.size(); i++) {
                bArr[i] = ((Byte) vector2.elementAt(i)).byteValue();
            }
            int i2 = 0;
            // Skip a UTF-8 byte order mark
            if ((bArr[0] & 0xff) == 239 && (bArr[1] & 0xff) == 187 && (bArr[2] & 0xff) == 191) {
                i2 = 3;
            }
            String readString = BinaryUtils.readString(bArr, i2, bArr.length - i2, true);
            // CR becomes LF, so CR, LF and CRLF all end lines. CRLF may therefore also yield blank
            // entries, which readProperties skips.
            String normalized = readString.replace('\r', '\n');
            for (String line : TextUtil.split(normalized, '\n')) {
                vector.addElement(line);
            }
            return vector;
        } catch (Exception e) {
            ErrorLog.reportError(new StringBuffer("Ошибка чтения файла ").append(str).toString(), e);
            return null;
        }
    }

    /**
     * Parses key=value lines into Integer keys and trimmed String values. Blank lines, lines
     * starting with ';', and lines with no '=' or with '=' first are skipped. A non-integer key is
     * logged and skipped, and a repeated key keeps the later value. Returns null when the file
     * could not be read.
     */
    public static Hashtable readProperties(String str) {
        boolean equalsIgnoreCase;
        try {
            Vector readLines = readLines(str);
            Vector vector = readLines;
            if (readLines == null) {
                return null;
            }
            Hashtable hashtable = new Hashtable();
            Enumeration elements = vector.elements();
            while (elements.hasMoreElements()) {
                String str2 = (String) elements.nextElement();
                if (str2.trim().length() <= 0) {
                    equalsIgnoreCase = true;
                } else {
                    equalsIgnoreCase = str2.substring(0, 1).equalsIgnoreCase(";");
                }
                boolean z = equalsIgnoreCase;
                if (!z) {
                    int indexOf = str2.indexOf(61);
                    if (indexOf > 0 && indexOf < str2.length()) {
                        try {
                            hashtable.put(new Integer(Integer.parseInt(str2.substring(0, indexOf).trim())), str2.substring(indexOf + 1, str2.length()).trim());
                        } catch (Exception e) {
                            Exception exc = e;
                            ErrorLog.handleException(exc);
                        }
                    }
                }
            }
            return hashtable;
        } catch (Exception e) {
            ErrorLog.reportError(new StringBuffer("Ошибка чтения файла ").append(str).toString(), e);
            return null;
        }
    }
}
