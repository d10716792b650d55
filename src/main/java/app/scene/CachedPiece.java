/*
 * Lazily decodes one table column's value-to-rows index from the archive and answers lookups from
 * it. The first lookup reads and parses the file. A read that finds no data leaves fields null, so
 * the next lookup tries again. After a successful read the maps are kept for the life of the
 * object.
 */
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

	/** The decoded index: for each field, the row ids by value; read on the first lookup. */
	private java.util.HashMap<Object, List<Integer>>[] fields;

	/**
	 * The row ids whose field (0-based tuple position; a field below 0, from a key that names
	 * none, is field 0) equals value, or null when none. No file fixes the index data; it is
	 * file column + 1 of group tableId in the archive (file 0 the whole table's index, one int
	 * field holding 0 for every row), absent when no row has a value there:
	 * <pre>
	 * u8 field count
	 * per field: u8 value type (ValueType tag: 0 int, 2 string), u16 value count,
	 *            per value: the value (the type's codec), u16 row count, the row ids (u16 each)
	 * </pre>
	 */
	public List lookup(Object value, int field) {
		// The assignment runs only while fields is null, so a decoded index is never read twice.
		if (this.fields == null && (this.fields = this.read()) == null) {
			// missing, or its group not here yet: read again next time
			return null;
		}
		if (field < 0) {
			field = 0;
		}
		// A field past the decoded count gives null, not an exception.
		return field < this.fields.length ? this.fields[field].get(value) : null;
	}

	private java.util.HashMap<Object, List<Integer>>[] read() {
		// Column 2 reads file 3; the whole-table form, with column -1, reads file 0.
		byte[] data = this.archive.getFile(this.tableId, this.column + 1);
		if (data == null) {
			return null;
		}
		ByteReader reader = new ByteReader(data);
		// The count is one unsigned byte, so an index holds at most 255 fields.
		java.util.HashMap<Object, List<Integer>>[] index = new java.util.HashMap[reader.readUnsignedByte()];
		for (int field = 0; field < index.length; ++field) {
			// The field's type tag picks the ValueType whose decode reads each value key.
			ValueType type = (ValueType) ArrayUtils.lookup(ValueType.values(), reader.readUnsignedByte());
			int values = reader.readUnsignedShort();
			// Each map is sized to the value count.
			index[field] = new java.util.HashMap<>(values);
			for (int v = 0; v < values; ++v) {
				Object key = type.decode(reader);
				int rows = reader.readUnsignedShort();
				List<Integer> ids = new java.util.ArrayList<>(rows);
				for (int r = 0; r < rows; ++r) {
					// Row ids are unsigned shorts, 0 to 65535.
					ids.add(reader.readUnsignedShort());
				}
				index[field].put(key, ids);
			}
		}
		return index;
	}
}
