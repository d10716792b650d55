/*
 * Holds one static archive reference; it is null until some code assigns it.
 */
package app.scene;

/** The archive the data-table indexes (CachedPiece) are read from. */
public final class PieceSources {

	public static Archive defaultRequest;
}
