/*
 * Tests the data-table script opcodes 7500 to 7507 run through TupleStack.runOpcode over an index
 * archive built in setUp: file 0 indexes the whole of table 3 and file 3 indexes column 2's two
 * fields. push writes ints into SceneLoader.indexBuffer at WidgetCache.stackPointer; run executes
 * an opcode, requires it to return 1 and pops the top int. String operands go into
 * SceneLoader.labelTable at ViewState.cameraX.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Data-table row lookups through their script ops (TupleStack 7500s) and the column indexes. */
public class CachedPieceTest {

	private static final int TABLE = 3;

	/**
	 * The shared index archive is captured at construction so that tearDown can put it back.
	 */
	private final Archive indexes = PieceSources.defaultRequest;

	/** The lookup key of a column field: table << 12 | column << 4 | field + 1. */
	private static int key(int column, int field) {
		// For example key(2, 0) = 3 << 12 | 2 << 4 | 1 = 12288 + 32 + 1 = 12321.
		return TABLE << 12 | column << 4 | field + 1;
	}

	@Before
	public void setUp() {
		ClientState2.pieceCache.clear();
		WidgetCache.stackPointer = 0;
		ViewState.cameraX = 0;
		// column 2: field 0 (int) 10 in rows 1 and 4, 20 in row 2; field 1 (string) "red" in rows 1
		// and 2, "blue" in row 4. The whole table (file 0): value 0 in rows 1, 2 and 4.
		ByteReader column = new ByteReader(64);
		column.writeByte(2);
		column.writeByte(0);
		column.writeShort(2);
		column.writeInt(10);
		rows(column, 1, 4);
		column.writeInt(20);
		rows(column, 2);
		column.writeByte(2);
		column.writeShort(2);
		column.writeString("red");
		rows(column, 1, 2);
		column.writeString("blue");
		rows(column, 4);
		ByteReader table = new ByteReader(16);
		table.writeByte(1);
		table.writeByte(0);
		table.writeShort(1);
		table.writeInt(0);
		rows(table, 1, 2, 4);
		// Files 1 and 2 are single zero bytes and column 5 has no file at all, which the second
		// test relies on.
		PieceSources.defaultRequest = new MemoryArchive(TABLE + 1).put(TABLE, 0, bytes(table)).put(TABLE, 1, new byte[] {0})
				.put(TABLE, 2, new byte[] {0}).put(TABLE, 3, bytes(column));
	}

	@After
	public void tearDown() {
		PieceSources.defaultRequest = indexes;
		ClientState2.pieceCache.clear();
	}

	private static void rows(ByteReader out, int... ids) {
		out.writeShort(ids.length);
		for (int id : ids) {
			out.writeShort(id);
		}
	}

	private static byte[] bytes(ByteReader out) {
		// Only the bytes written so far, up to position, are kept.
		return java.util.Arrays.copyOf(out.data, out.position);
	}

	private static void push(int... values) {
		for (int value : values) {
			SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
		}
	}

	private static int run(int opcode) {
		assertEquals(1, TupleStack.runOpcode(opcode));
		return SceneLoader.indexBuffer[--WidgetCache.stackPointer];
	}

	/** Find the rows whose int field is 10, step through them, then keep those whose string field is "red". */
	@Test
	public void rowsFoundByValueAndNarrowedByAnotherField() {
		// Opcode 7500 returns the number of rows whose int field is 10, which is 2; each 7501 then
		// steps to the next row, 1 then 4, and gives -1 when none remain.
		push(key(2, 0), 10, 0);
		assertEquals(2, run(7500));
		assertEquals(1, run(7501));
		assertEquals(4, run(7501));
		assertEquals(-1, run(7501));

		push(key(2, 1));
		SceneLoader.labelTable[ViewState.cameraX++] = "red";
		push(2);
		// Opcode 7507 keeps the current rows whose string field is "red": row 1 stays and row 4
		// ("blue") goes, so 1 remains.
		assertEquals(1, run(7507));
		assertEquals(1, run(7501));
		assertEquals(-1, run(7501));
	}

	/** The whole table's rows (7504); no row for an absent value, nor in a column without an index file. */
	@Test
	public void wholeTableAndMissingValuesAndColumns() {
		push(TABLE);
		// All three rows (1, 2 and 4) are found, and stepping starts at row 1.
		assertEquals(3, run(7504));
		assertEquals(1, run(7501));

		push(key(2, 0), 30, 0);
		assertEquals(0, run(7500));
		push(key(5, 0), 10, 0);
		// No row has value 30, and column 5 has no index file, so both lookups find 0 rows.
		assertEquals(0, run(7500));
		// a key naming no field looks in field 0
		push(TABLE << 12 | 2 << 4, 20, 0);
		assertEquals(1, run(7500));
		assertEquals(2, run(7501));
	}
}
