package unnamed;

import java.util.Vector;

/**
 * Static text helpers: Cyrillic lowercasing, number and time formatting,
 * splitting, joining and placeholder substitution.
 */
public final class TextUtil {

    /** Strings of one to six dots. */
    public static final String[] DOTS = { ".", "..", "...", "....", ".....", "......" };

    /** Lowercases the text, mapping Cyrillic capitals explicitly. */
    public static String toLowerCyrillic(String source) {
        // Null and empty both yield "", so callers always get a non-null string back.
        if (isBlank(source)) {
            return "";
        }
        // The buffer starts from toLowerCase, and the loop overwrites only characters found in the
        // capitals table. Indexes taken from the source are applied to this copy, so both must
        // have the same length.
        StringBuffer result = new StringBuffer(source.toLowerCase());
        char[] chars = source.toCharArray();
        // This table runs parallel to the capitals string in the loop. The capital at position n
        // becomes the letter at position n here, so both strings must keep the same order and
        // length.
        char[] lowercase = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044A\u044B\u044C\u044D\u044E\u044F".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ("\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F".indexOf(chars[i]) != -1) {
                result.setCharAt(i, lowercase["\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F".indexOf(chars[i])]);
            }
        }
        return result.toString();
    }

    /**
     * Parse an integer. Returns 3 when the input is not a valid integer;
     * the second argument is not used.
     */
    public static int parseIntOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            return 3;
        }
    }

    /** Convert a Double to a string, replacing any comma with a dot. */
    public static String doubleToString(Double value) {
        // A null value throws NullPointerException. The comma swap makes the result dot-separated
        // whatever the runtime produced.
        String raw = new StringBuffer().append(value.doubleValue()).toString();
        return new String(raw).replace(',', '.');
    }

    /** Truncate a decimal value to at most the given number of fractional digits. */
    public static String formatDecimal(double value, int precision) {
        // Digits are cut, never rounded. For 3.14159 with precision 2, the text is "3.14159", the
        // dot is at 1, 7 - 1 > 3, and the result is "3.14". Shorter fractions are not padded, so
        // 1.5 stays "1.5".
        String text = String.valueOf(value).replace(',', '.');
        // Exponent form (below 0.001 or from ten million up) is first written out in plain digits:
        // 1.5E-4 gives 0.00015 and 1.2345678E7 gives 12345678.0.
        int expIdx = text.indexOf('E');
        if (expIdx != -1) {
            int shift = Integer.parseInt(text.substring(expIdx + 1));
            int start = value < 0 ? 1 : 0;
            StringBuffer digits = new StringBuffer(text.substring(start, expIdx)).deleteCharAt(1);
            while (digits.length() < shift + 2) {
                digits.append('0');
            }
            for (; shift < 0; shift++) {
                digits.insert(0, '0');
            }
            text = text.substring(0, start) + digits.insert(shift + 1, '.').toString();
        }
        int dotIdx = text.indexOf('.');
        if (text.length() - dotIdx > precision + 1) {
            text = text.substring(0, dotIdx + precision + 1);
        }
        return text;
    }

    /**
     * Format milliseconds as "hours:minutes", followed by ":seconds" when the last
     * flag is set. Negative values are mirrored. Hours and minutes are always shown;
     * the first two flags are not used.
     *
     * @param ms             elapsed/remaining milliseconds
     * @param includeHours   not used
     * @param includeMinutes not used
     * @param includeSeconds append the seconds component when true
     */
    public static String formatDuration(long ms, boolean includeHours, boolean includeMinutes,
                                        boolean includeSeconds) {
        // Both are fixed to true, so hours and minutes are always written.
        boolean showHours = true;
        boolean showMinutes = true;
        // The sign is dropped, so -61000 and 61000 both give "0:01:01".
        if (ms < 0L) {
            ms = -ms;
        }
        StringBuffer out = new StringBuffer();
        // For 3725000 ms: hours 1, minutes 2, seconds 5, giving "1:02:05". Hours are neither
        // padded nor wrapped at 24. Leftover milliseconds below a second are discarded.
        long hours = ms / 3600000L;
        long minutes = (ms - hours * 3600000L) / 60000L;
        long seconds = (ms - hours * 3600000L - minutes * 60000L) / 1000L;

        String hoursStr = String.valueOf(hours);
        String minutesStr = padLong(minutes);
        String secondsStr = padLong(seconds);

        if (showHours) {
            out.append(hoursStr);
        }
        if (showHours && showMinutes) {
            out.append(":");
        }
        if (showMinutes) {
            out.append(minutesStr);
        }
        if (includeSeconds && (showHours || showMinutes)) {
            out.append(":");
        }
        if (includeSeconds) {
            out.append(secondsStr);
        }
        return out.toString();
    }

    /** "hours:minutes:seconds" timer. */
    public static String formatTime(long ms) {
        return formatDuration(ms, true, true, true);
    }

    /** Like {@link #formatTime(long)} but drops the seconds part. */
    public static String formatTimeShort(long ms, boolean unused) {
        return formatDuration(ms, true, true, false);
    }

    /** Two-digit zero-pad used for minute and second fields. */
    private static String padLong(long value) {
        // Minute and second fields here stay in 0..59, so only the single-digit branch pads.
        if (value < 10L) {
            return padInt((int) value);
        }
        return String.valueOf(value);
    }

    /** Two-digit zero-pad (e.g. 5 -> "05", 12 -> "12"). */
    public static String padInt(int value) {
        // Values of 10 and above come back unchanged, e.g. 123 gives "123".
        if (value < 10) {
            return new StringBuffer().append("0").append(String.valueOf(value)).toString();
        }
        return String.valueOf(value);
    }

    public static String nowString() {
        return BinaryUtils.getFormattedNow(true);
    }

    /**
     * Only null and "" count as blank. A string of spaces is not blank.
     */
    public static final boolean isBlank(String value) {
        if (value == null) {
            return true;
        }
        return value.equalsIgnoreCase("");
    }

    /**
     * Every delimiter closes a field, and the last field is always added. So "a,,b" gives
     * ["a","","b"], "a," gives ["a",""], and "" gives [""]. A null source throws.
     */
    public static final String[] split(String source, char delimiter) {
        Vector parts = new Vector();
        StringBuffer current = new StringBuffer();
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (c == delimiter) {
                parts.addElement(current.toString());
                current.delete(0, current.length());
            } else {
                current.append(c);
            }
        }
        parts.addElement(current.toString());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * A null or empty array yields null rather than "". A single element is returned as is.
     */
    public static final String joinSkipBlank(String[] parts, char delimiter, boolean skipBlanks) {
        if (parts == null || parts.length == 0) {
            return null;
        }
        if (parts.length == 1) {
            if (skipBlanks && isBlank(parts[0])) {
                return null;
            }
            return parts[0];
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            // A delimiter is written only before an element that is kept and not the first kept
            // one. Without skipping, {"a","","b"} gives "a,,b"; with it, {"","a","b"} gives "a,b".
            if ((skipBlanks ? result.length() != 0 : i != 0) && (!skipBlanks || !isBlank(parts[i]))) {
                result.append(delimiter);
            }
            if (!skipBlanks || !isBlank(parts[i])) {
                result.append(parts[i]);
            }
        }
        return result.toString();
    }

    /** Joins with a comma; the delimiter argument is not used. */
    public static final String join(String[] parts, char delimiter) {
        return joinSkipBlank(parts, ',', false);
    }

    /**
     * Only "{0}" is replaced, at every occurrence. Any other brace group is copied literally. For
     * "a{0}b{1}" with "X", the result is "aXb{1}".
     */
    public static String fillPlaceholder(String template, String value) {
        String result = "";
        String pending = "";
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            // "".endsWith(pending) holds only when pending is empty, that is, outside a brace
            // group.
            if ("".endsWith(pending)) {
                if (c == '{') {
                    pending = new StringBuffer(String.valueOf(pending)).append(c).toString();
                    continue;
                }
                result = new StringBuffer(String.valueOf(result)).append(c).toString();
                continue;
            }
            pending = new StringBuffer(String.valueOf(pending)).append(c).toString();
            if (pending.equals("{0}")) {
                result = new StringBuffer(String.valueOf(result)).append(value).toString();
                pending = "";
            } else if (c == '}') {
                result = new StringBuffer(String.valueOf(result)).append(pending).toString();
                pending = "";
            }
        }
        // An unclosed group at the end is kept, so "a{0" stays "a{0".
        if (!"".endsWith(pending)) {
            result = new StringBuffer(String.valueOf(result)).append(pending).toString();
        }
        return result;
    }

    /**
     * Each pass searches again from the start of the updated text. So search must not be empty,
     * and replacement must not contain search, or the loop never ends.
     */
    public static final String replaceAll(String text, String search, String replacement) {
        int len = search.length();
        int index;
        while ((index = text.indexOf(search)) != -1) {
            text = new StringBuffer(String.valueOf(text.substring(0, index))).append(replacement).append(text.substring(index + len, text.length())).toString();
        }
        return text;
    }
}
