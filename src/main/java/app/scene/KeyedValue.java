/*
 * Pairs an int key with an optional value. Two objects are equal only when their keys match and
 * their values are both null or equal, and the hash is the key alone.
 */
package app.scene;

@Obfuscation.MemberAlias("ux")
public final class KeyedValue {
	@Obfuscation.HashAnnotation(intValue = 697297497)
	@Obfuscation.MemberAlias("at")
	public final int key;
	@Obfuscation.MemberAlias("ah")
	public Object value;

	public KeyedValue(int key) {
		this.key = key;
	}

	public KeyedValue(int key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof KeyedValue)) {
			return false;
		} else {
			KeyedValue that = (KeyedValue) o;
			Object thatValue = that.value;

			// Rejects the case where exactly one of the two values is null.
			if ((thatValue != null || this.value == null) && (thatValue == null || this.value != null)) {
				return this.key != that.key ? false : (thatValue == null || thatValue.equals(this.value));
			}

			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Equal objects always share a key, so this hash stays consistent with equals.
		return this.key;
	}
}
