/*
 * A 32-entry lookup, indexed by byte value minus 0x80, turns the Windows-1252 bytes 0x80 to 0x9f
 * into their characters; the zero entries carry none.
 */
package app.scene;

/**
 * The characters of Windows-1252 bytes 0x80 to 0x9f (the counterpart of
 * Windows1252Codec.encodeCp1252); 0 where the byte has no character.
 */
public final class CharsetTable {

	public static char[] extendedChars = {
		'\u20ac', 0, '\u201a', '\u0192', '\u201e', '\u2026', '\u2020', '\u2021',
		'\u02c6', '\u2030', '\u0160', '\u2039', '\u0152', 0, '\u017d', 0,
		0, '\u2018', '\u2019', '\u201c', '\u201d', '\u2022', '\u2013', '\u2014',
		'\u02dc', '\u2122', '\u0161', '\u203a', '\u0153', 0, '\u017e', '\u0178'
	};

	private CharsetTable() {
	}
}
