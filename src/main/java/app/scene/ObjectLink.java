/*
 * Holds an object given up front. getResult returns it, isDone always reports false, and size goes
 * to the PendingResult constructor.
 */
package app.scene;

@MemberAlias("ll")
public final class ObjectLink extends PendingResult {

	@MemberAlias("at")
	public Object value;

	public ObjectLink(Object value, int size) {
		super(size);
		this.value = value;
	}

	@MemberAlias("at")
	@Override
	public final Object getResult() {
		return this.value;
	}

	@MemberAlias("ah")
	@Override
	public final boolean isDone() {
		return false;
	}
}
