/*
 * Pairs an immutable per-instance id with one static ListNode slot, current, which starts null and
 * which any code may replace.
 */
package app.scene;

/**
 * The kind of a curve series that PieceLoader files into its table (its id is the column), and,
 * static, the world-map event that the script now running was started for (TaskWorker sets it,
 * the 6697-6699 script opcodes read it).
 */
@Obfuscation.MemberAlias("fq")
public final class Mode {

	public static ListNode current;

	public final int id;

	public Mode(int id) {
		this.id = id;
	}
}
