package app.scene;

import java.util.List;

/**
 * The index of one column of a data table: for a value, the ids of the rows that hold it. Kept in
 * ClientState2.pieceCache under the packed key (table << 12 | column << 4 | field + 1).
 */
@Obfuscation.MemberAlias("te")
public final class CachedPiece extends CacheNode {

	public final Archive archive;

	public final int tableId;

	public final int column;

	public CachedPiece(Archive archive, int tableId, int column) {
		this.archive = archive;
		this.tableId = tableId;
		this.column = column;
	}

	/**
	 * The index of a whole table (script ops 7504/7510 look up (0, 0) in it). The code gives no
	 * column for it; column is -1 here, meaning "no single column".
	 */
	public CachedPiece(Archive archive, int tableId) {
		this(archive, tableId, -1);
	}

	/** The row ids whose field (0-based tuple position) equals value, or null when none. */
	public List lookup(Object value, int field) {
		// No file shows the index data's format.
		throw new UnsupportedOperationException("TODO ui");
	}
}
