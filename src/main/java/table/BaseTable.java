package table;

/**
 * Any font table that a table builder builds.
 */
public interface BaseTable {
}
