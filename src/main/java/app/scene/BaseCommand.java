/*
 * Orders name-list entries by their current username; previousUsername plays no part in the order.
 */
package app.scene;

/**
 * An entry of a name list (CacheBase): a primary name key and an optional alternate name (the
 * list indexes both). Without a comparator the list sorts its entries through compareTo, which
 * by default orders them by name.
 */
@Obfuscation.MemberAlias("rf")
public abstract class BaseCommand implements Comparable {

	public Username username;

	public Username previousUsername;

	public BaseCommand() {
	}

	public int compareWith(BaseCommand other) {
		return this.username.compareWith(other.username);
	}

	@Override
	public int compareTo(Object other) {
		// An argument that is not a BaseCommand makes the cast throw ClassCastException.
		return this.compareWith((BaseCommand) other);
	}
}
