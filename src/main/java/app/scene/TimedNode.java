/*
 * A CacheNode that carries a long time set at construction.
 */
package app.scene;

@Obfuscation.MemberAlias("su")
public final class TimedNode extends CacheNode {
	@Obfuscation.MemberAlias("at")
	public long time;

	public TimedNode(long time) {
		this.time = time;
	}
}
