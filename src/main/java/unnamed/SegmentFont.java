/*
 * Draws strings in a seven-segment style with Graphics lines. Each static string lists the digits
 * that light one segment, and drawSegmentText checks a digit against every list to decide which of
 * its seven bars to draw. The layout counts a digit as two width units and any other character as
 * one. A colon is drawn as two dots, and other non-digits only leave a gap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SegmentFont {
    private static String digitChars;
    private static String topBarChars;
    private static String leftTopChars;
    private static String rightTopChars;
    private static String middleBarChars;
    private static String leftBottomChars;
    private static String rightBottomChars;
    private static String bottomBarChars;

    static {
        // The lists are, in order, top bar, upper-left, upper-right, middle, lower-left,
        // lower-right and bottom; for example '1' appears only in the two right-hand lists.
        topBarChars = new String("23567890");
        leftTopChars = new String("456890");
        rightTopChars = new String("12347890");
        middleBarChars = new String("2345689");
        leftBottomChars = new String("2680");
        rightBottomChars = new String("134567890");
        bottomBarChars = new String("2356890");
        digitChars = new String("0123456789");
    }

    /**
     * Draws a bar as a stack of lines. Type 0 offsets horizontal lines by i rows and type 1
     * offsets vertical lines by i columns, and each line is shortened by |i| at both ends so the
     * bar tapers. With len 4, i runs from -2 to 1, giving insets 2, 1, 0 and 1. Other types draw
     * nothing.
     */
    private static void drawSegment(Graphics gfx, int x1, int y1, int x2, int y2, byte type, int len) {
        int i;
        int num;
        switch (type) {
            case 0:
                for (i = (-1 * len) / 2; i < len / 2; i += 1) {
                    byte sign = (byte) ((i > 0) ? -1 : 1);
                    num = i * sign;
                    gfx.drawLine(x1 - num, y1 + i, x2 + num, y2 + i);
                }
                return;
            case 1:
                for (i = (-1 * len) / 2; i < len / 2; i += 1) {
                    gfx.drawLine(x1 + i, y1 - i * ((i > 0) ? -1 : 1), x2 + i, y2 + i * ((i > 0) ? -1 : 1));
                }
                return;
        }
    }

    private static boolean isDigitChar(char c) {
        return digitChars.indexOf(c) != -1;
    }

    public static void drawSegmentText(Graphics gfx, int top, int width, int height, int segW, String text) {
        if (TextUtil.isBlank(text)) {
            return;
        }
        int i;
        int nonDigits = 0;
        int size = text.length();
        byte[] b = text.getBytes();
        for (i = 0; i < size; i += 1) {
            if (!isDigitChar((char) b[i])) {
                nonDigits += 1;
            }
        }
        int wLen = width - segW;
        // The unit count is 2*size - nonDigits, at least one for non-blank text. Example: "12:34"
        // at width 200, height 40 and segW 2 gives 9 units and 198/9 - 1 - 1 = 20, which the cap
        // below cuts to 10.
        int charWidth = (wLen / ((size * 2) - nonDigits)) - (segW / 2);
        charWidth -= 1;
        // This caps a digit's width (2*charWidth) at half the height.
        if (charWidth * 2 > height / 2) {
            charWidth = height / 4;
        }
        // Centres the run; with the example above, (200 - (9*10 + 4)) / 2 = 53.
        int pos = (width - ((((nonDigits) + ((size - nonDigits) << 1)) * charWidth) + (segW * 2))) / 2;
        i = 0;
        while (i < size) {
            if (isDigitChar((char) b[i])) {
                int digitW = b[i] == 32 ? charWidth : charWidth * 2;
                // Bars sit at least 4 pixels in from the cell edges and are at least 2 lines
                // thick, and the middle bar lies at half the height.
                int inset = segW < 4 ? 4 : segW;
                int thick = segW <= 1 ? 2 : segW;
                if (topBarChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, pos + inset, top + inset, (pos + digitW) - inset, top + inset, (byte) 0, thick);
                }
                if (leftTopChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, pos + inset, top + inset, pos + inset, top + (height / 2), (byte) 1, thick);
                }
                if (rightTopChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, (pos + digitW) - inset, top + inset, (pos + digitW) - inset, top + (height / 2), (byte) 1, thick);
                }
                if (middleBarChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, pos + inset, top + (height / 2), (pos + digitW) - inset, top + (height / 2), (byte) 0, thick);
                }
                if (leftBottomChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, pos + inset, top + (height / 2), pos + inset, (top + height) - inset, (byte) 1, thick);
                }
                if (rightBottomChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, (pos + digitW) - inset, top + (height / 2), (pos + digitW) - inset, (top + height) - inset, (byte) 1, thick);
                }
                if (bottomBarChars.indexOf((char) b[i]) != -1) {
                    drawSegment(gfx, pos + inset, (top + height) - inset, (pos + digitW) - inset, (top + height) - inset, (byte) 0, thick);
                }
            } else {
                if ((char) b[i] == ':') {
                    // A colon is two dots of diameter charWidth/2, centred horizontally in charWidth and
                    // vertically within each half of the height.
                    int dot = charWidth / 2;
                    int dotX = (charWidth - dot) / 2;
                    int dotY = ((height / 2) - dot) / 2;
                    int inset = segW < 4 ? 4 : segW;
                    gfx.fillArc(pos + inset + dotX, top + inset + dotY, dot, dot, 0, 360);
                    gfx.fillArc(pos + inset + dotX, top + (height / 2) + dotY, dot, dot, 0, 360);
                }
            }
            // Digits advance two units and other characters, ':' included, one, as the layout
            // above counts them.
            if (isDigitChar((char) b[i])) {
                pos += charWidth * 2;
            } else {
                if ((char) b[i] == ':') {
                    pos += charWidth;
                } else {
                    pos += charWidth;
                }
            }
            i += 1;
        }
    }
}
