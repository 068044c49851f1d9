package unnamed;

/**
 * A list entry from the server: its code, text, level, extra value and detail text.
 */
public class TextLabelItem {

    public int code;
    public String text;
    public int level;
    public int extra;
    public String detail;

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
}
