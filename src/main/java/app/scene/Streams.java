/*
 * Single shared static holder, null until a parser assigns it.
 */
package app.scene;

/** The bit reader that the Vorbis setup headers (such as ToneHeader) are parsed from. */
public final class Streams {

	public static BitReader reader;

	private Streams() {
	}
}
