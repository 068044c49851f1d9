/*
 * Splits a string into tokens one call at a time, cutting at the earliest of several delimiter
 * characters.
 */
package unnamed;

public final class Tokenizer {
    private String remaining;
    private String delimiters;

    public Tokenizer(String remaining, String delimiters) {
        this.remaining = remaining;
        this.delimiters = delimiters;
    }

    /**
     * With delimiters ",;", "a,b;c" yields "a", "b", "c", then a ParseException. A token equal to
     * the rest means no delimiter remained, so the rest is returned and cleared.
     */
    public final String nextToken() throws ParseException {
        if(remaining != null) {
            String token;
            if(!(token = remaining.substring(0, this.findDelimiterIndex())).equals(remaining)) {
                remaining = remaining.substring(this.findDelimiterIndex() + 1);
            } else {
                remaining = null;
            }

            return token;
        } else {
            throw new ParseException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430");
        }
    }

    /**
     * Returns the string length when no delimiter occurs.
     */
    private int findDelimiterIndex() {
        int length = remaining.length();

        for(int i = 0; i < delimiters.length(); ++i) {
            int indexOf;
            if((indexOf = remaining.indexOf(delimiters.charAt(i))) != -1) {
                if(length != -1) {
                    length = Math.min(length, indexOf);
                } else {
                    length = indexOf;
                }
            }
        }

        return length;
    }
}
