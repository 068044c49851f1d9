/*
 * IndexedEntry with empty base fields that carries only an integer key and value pair.
 */
package unnamed;

public class PairEntry extends IndexedEntry {
    
    public int key;
    public int value;

    public PairEntry(int key, int value) {
        super(0, "", (short) 0, 0, 0, "");
        this.key = key;
        this.value = value;
    }
}
