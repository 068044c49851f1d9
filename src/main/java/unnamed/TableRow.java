package unnamed;

/**
 * One row of a cached server table (command 17). Rows are equal when their ids are equal.
 */
public final class TableRow {
    public int id;
    public byte kind;
    public String title;
    public int rank;
    public Integer size;
    public String url;

    public TableRow(int id, byte kind, String title, int rank, int size, String url) {
        this.id = id;
        this.kind = kind;
        this.title = title;
        this.rank = rank;
        this.size = new Integer(size);
        this.url = url;
    }

    public final boolean equals(Object other) {
        return other instanceof TableRow && ((TableRow) other).id == this.id;
    }

    public final int hashCode() {
        return this.id;
    }
}
