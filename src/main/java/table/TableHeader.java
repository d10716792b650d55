package table;

/**
 * The directory entry of a font table: its tag, and where it lies in the font and how long it is.
 */
public final class TableHeader {
}
