/*
 * A plain data holder for one database row, plus two statics: a small cache of recent rows and the
 * archive the rows come from. The constructor leaves every field null or 0 until loading fills it.
 */
package app.scene;

/**
 * A database row (config group 38): per column, its value types and its values, and the id of
 * the table the row belongs to. Read by ConfigHolder.loadConfig; script ops 7500-7510 read it.
 */
@Obfuscation.MemberAlias("tf")
public final class ListDefinition extends LinkNode {

    /** Rows already decoded, by id. */
    public static RecentCache cache = new RecentCache(64);

    /** The config archive the rows are read from. */
    public static Archive archive;

    /** Per column: the values, one tuple after another (null when the column is unset). */
    public Object[][] columnValues;

    /** Per column: the value type of each tuple field. */
    public int[][] columnTypes;

    /** The table this row belongs to. */
    public int tableId;

    public ListDefinition() {
    }
}
