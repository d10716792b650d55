/*
 * Carries no logic: the setup decoder fills these fields and the residue decoder reads them.
 */
package app.scene;

/**
 * A Vorbis residue setup (type 0, 1 or 2): spectrum range begin..end cut into partitions of
 * partitionSize, each of one of classifications classes; classbook codes the classes and books
 * holds, per class, one book per pass (8 per class, -1 where a pass codes nothing).
 */
public final class Residue {

	public int type;

	public int begin;

	public int end;

	public int partitionSize;

	public int classifications;

	public int classbook;

	public int[] books;

	public Residue() {
	}
}
