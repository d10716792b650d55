/*
 * Keeps editable text as a list of CharCell objects and recomputes every cell's pixel position
 * after each change, so callers can map between character indices and screen points. insert and
 * deleteRange edit the list and call layout. indexAt, indexOfLine and offsetByLines read the
 * positions back to move a caret. The text is always left- and top-aligned, which is why the
 * offset methods return 0. Until a font is set, every advance is 0 and all cells sit at x 0.
 */
package app.scene;

import java.util.ArrayList;

/**
 * The text of an input field (a type-12 widget's TextEditor), one CharCell per character, laid
 * out in the field's font: each cell knows its x (advance) within its line and its line's top
 * (lineId). Lines end at '\n'. Indices run from 0 to length(); index i is the gap before cell i.
 */
public final class TextBuffer {

	/** The cells, in text order. */
	public ArrayList<CharCell> cells = new ArrayList<>();

	/** Same list as cells (the name the run ranges use). */
	public ArrayList<CharCell> pendingGlyphs = this.cells;

	public ClippedBlitter font;

	/** Pixels from one line's top to the next. */
	public int lineHeight;

	/** Most lines the text may have. */
	public int maxLines = 1;

	/** How characters show: 0 as they are, 1 masked except the last one typed, 2 all masked. */
	public int mode;

	public int flags;

	public int limit;

	public int style;

	/** What insert returns: the index just after the inserted text. */
	public static final class Insertion {
		public final int position;

		public Insertion(int position) {
			this.position = position;
		}
	}

	public TextBuffer() {
	}

	/** Sets the most lines the text may have. */
	public void configure(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setFont(ClippedBlitter font) {
		this.font = font;
		// Positions are recomputed at once because every advance depends on the font.
		this.lineHeight = font.lineHeight;
		this.layout();
	}

	public void setText(String text) {
		this.cells.clear();
		// Integer.MAX_VALUE as the limit lets setText take the whole string without truncation.
		this.insert(text, 0, Integer.MAX_VALUE);
	}

	public String getText() {
		StringBuilder builder = new StringBuilder(this.cells.size());
		for (CharCell cell : this.cells) {
			builder.append(cell.character);
		}

		return builder.toString();
	}

	public int length() {
		return this.cells.size();
	}

	public boolean isEmpty() {
		return this.cells.isEmpty();
	}

	public CharCell cellAt(int index) {
		return this.cells.get(index);
	}

	public CharCell glyphAt(int index) {
		return this.cells.get(index);
	}

	/** The cells from start (included) to end (excluded). */
	public RunRange slice(int start, int end) {
		return new RunRange(this, start, end);
	}

	/** Inserts text at index, keeping the length at most limit; returns where the insertion ends. */
	public Insertion insert(String text, int index, int limit) {
		// room is how many more characters fit: limit 10 with 8 cells keeps only "ab" of "abcd"
		// and returns index + 2. A buffer already at or over the limit adds nothing.
		int room = Math.max(0, limit - this.cells.size());
		int count = Math.min(text.length(), room);
		for (int i = 0; i < count; ++i) {
			CharCell cell = new CharCell();
			cell.character = text.charAt(i);
			// Placing each character at index + i keeps the inserted text in order; index must lie
			// within 0..length().
			this.cells.add(index + i, cell);
		}

		this.layout();
		return new Insertion(index + count);
	}

	/** Removes the cells between both indices (in either order); returns the lower index. */
	public int deleteRange(Integer from, int to) {
		int start = Math.min(from, to);
		int end = Math.max(from, to);
		// Bounds are clamped: deleteRange(-2, 3) removes cells 0 to 2, and an empty range changes
		// nothing but still returns the clamped start.
		start = Math.max(0, start);
		end = Math.min(this.cells.size(), end);
		if (start < end) {
			this.cells.subList(start, end).clear();
			this.layout();
		}

		return start;
	}

	/** Removes the cell at index; returns index. */
	public int deleteAt(int index) {
		// At the end of the text index + 1 is clamped away, so deleteAt(length()) removes nothing.
		return this.deleteRange(index, index + 1);
	}

	/** Places every cell: x from the advances of the cells before it on its line, y from its line. */
	private void layout() {
		int x = 0;
		int y = 0;
		for (CharCell cell : this.cells) {
			// Example with 'a' 6 px, 'b' 7 px and lineHeight 12: "ab\nc" puts a at (0,0), b at
			// (6,0), the newline at (13,0) and c at (0,12).
			cell.advance = x;
			cell.lineId = y;
			// The newline cell itself sits at the end of its line, so the line's next cell starts
			// at x 0 one lineHeight lower.
			if (cell.character == '\n') {
				x = 0;
				y += this.lineHeight;
			} else {
				x += this.advanceOf(cell);
			}
		}
	}

	private int advanceOf(CharCell cell) {
		if (this.font == null) {
			return 0;
		}

		// Mode 2 measures '*' for every cell, so masked text is exactly as wide as its asterisks;
		// any other mode measures the real character.
		char c = this.mode == 2 ? '*' : cell.character;
		return this.font.measureChar(c);
	}

	public int lineCount() {
		// Counting starts at 1, so an empty text is one empty line and each newline adds one.
		int lines = 1;
		for (CharCell cell : this.cells) {
			if (cell.character == '\n') {
				++lines;
			}
		}

		return lines;
	}

	/** Height of all lines. */
	public int contentHeight() {
		return this.lineCount() * this.lineHeight;
	}

	/** Horizontal offset of the (single) line within the field: the text is left-aligned. */
	public int lineOffset() {
		return 0;
	}

	/** Horizontal offset of the cell's line within the field: the text is left-aligned. */
	public int lineOffsetOf(CharCell cell) {
		return 0;
	}

	/** Horizontal offset of the text within a field this wide: the text is left-aligned. */
	public int originX(int width) {
		return 0;
	}

	/** Vertical offset of the text within a field this high: the text is top-aligned. */
	public int originY(int height) {
		return 0;
	}

	/** The index nearest to the point (x, y), relative to the text's corner. */
	public int indexAt(int x, int y) {
		int line = this.lineHeight > 0 ? Math.max(0, y / this.lineHeight) : 0;
		return this.indexOfLine(x, line);
	}

	/** The index nearest to x on the given line; the end of the text when there is no such line. */
	public int indexOfLine(int x, int line) {
		int current = 0;
		for (int i = 0; i < this.cells.size(); ++i) {
			CharCell cell = this.cells.get(i);
			if (current == line) {
				// The gap before a newline is the end of its line.
				if (cell.character == '\n' || x < cell.advance + this.advanceOf(cell) / 2) {
					return i;
				}
			} else if (cell.character == '\n') {
				++current;
			}
		}

		// Reached when x lies past the end of the last line or when the wanted line does not
		// exist.
		return this.cells.size();
	}

	/** The index lines lines below (or above, when negative) index, at the same x. */
	public int offsetByLines(int index, int lines) {
		Pair caret = this.slice(0, index).getCursor();
		int line = this.lineHeight > 0 ? (Integer) caret.second / this.lineHeight : 0;
		int target = Math.max(0, line + lines);
		return this.indexOfLine((Integer) caret.first, target);
	}

	/** Input over the components of the interface group drawn inside a container at (x, y). */
	public static void clipRegion(int group, int left, int top, int right, int bottom, int x, int y) {
		// The mounted group's roots (parent -1) are hit-tested inside the container's clip.
		if (Interfaces.loader.loadWidget(group)) {
			MapRegion3.renderWidgets(Interfaces.loader.widgets[group], -1, left, top, right, bottom, x, y);
		}
	}
}
