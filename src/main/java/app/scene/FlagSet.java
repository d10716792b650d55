/*
 * A plain record of one byte of flag bits and seven int values, with no behaviour.
 */
package app.scene;

/** The flag bits and ordering values of a FileEntry. */
@Obfuscation.MemberAlias("ow")
public final class FlagSet {

	public byte bits;

	public int low;

	public int high;

	public int reserved;

	public int extra;

	public int group;

	public int order;

	public int name;

	public FlagSet() {
	}
}
