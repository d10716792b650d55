package table;

/**
 * The directory entry of a font table: its tag, and where it lies in the font and how long it is.
 */
public final class TableHeader {

    public final int tag;
    public final int offset;
    public final int length;

    public TableHeader(int tag, int offset, int length) {
        this.tag = tag;
        this.offset = offset;
        this.length = length;
    }
}
