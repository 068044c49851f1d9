package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list entry from the server: its code, text, level, extra value and detail text.
 */
public class TextLabelItem {

    public int code;
    public String text;
    public int level;
    public int extra;
    public String detail;
    /** Lines of text wrapped to the cell width last painted; null until the next paint. */
    private Vector lines;
    private int linesWidth;

    public TextLabelItem(int code, String text) {
        this(code, text, 0, 0, "");
    }

    public TextLabelItem(int code, String text, int level, int extra, String detail) {
        this.code = code;
        this.text = text;
        this.level = level;
        this.extra = extra;
        this.detail = detail;
    }

    /**
     * Draws text word-wrapped and centred in the cell (x, y, w, h) with the list's plain font. The
     * colour is set by the caller. Lines that do not fit the cell height are left out.
     */
    public void paintText(int x, int y, int w, int h, Graphics g, MenuCanvas c) {
        if (this.text == null) {
            return;
        }
        Font font = c.getFontFor(0);
        if (this.lines == null || this.linesWidth != w) {
            this.lines = wrap(this.text, font, w - 4);
            this.linesWidth = w;
        }
        int lineHeight = font.getHeight();
        int count = Math.min(this.lines.size(), Math.max(1, h / lineHeight));
        int top = y + (h - count * lineHeight) / 2;
        g.setFont(font);
        for (int i = 0; i < count; i++) {
            g.drawString((String) this.lines.elementAt(i), x + w / 2, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Drops the wrapped lines; the next paint wraps the text again for the new cell size. */
    public void clearText() {
        this.lines = null;
    }

    private static Vector wrap(String s, Font font, int width) {
        Vector result = new Vector();
        int start = 0;
        int length = s.length();
        while (start < length) {
            int end = start;
            int lastSpace = -1;
            while (end < length && s.charAt(end) != '\n' && font.substringWidth(s, start, end - start + 1) <= width) {
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < length && s.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && s.charAt(end) != '\n') {
                end++;
            }
            result.addElement(s.substring(start, end));
            start = end;
            if (start < length && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                start++;
            }
        }
        return result;
    }
}
