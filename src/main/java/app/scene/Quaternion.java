/*
 * A mutable rotation quaternion backed by a shared pool. FontLoader.cacheLimit serves as the pool
 * count and is reset to 0 on class load. set builds the quaternion from an axis and an angle,
 * multiply composes in place, and equality and hashing compare the four components exactly.
 */
package app.scene;

@MemberAlias("rq")
public final class Quaternion {

	@Descriptor(descriptor = "[Lrq;")
	@MemberAlias("at")
	public static Quaternion[] pool = new Quaternion[100];
	@MemberAlias("au")
	public float z;
	@MemberAlias("ab")
	public float y;
	@MemberAlias("ao")
	public float x;
	@MemberAlias("aa")
	public float w;

	static {
		FontLoader.cacheLimit = 0;
	}

	public Quaternion() {
		this.z = 0.0F;
		this.y = 0.0F;
		this.x = 0.0F;
		this.w = 1.0F;
	}

	@MemberAlias("ab")
	@Descriptor(descriptor = "(FFFFI)V")
	public final void set(float axisX, float axisY, float axisZ, float angle) {
		// The angle is in radians and the axis is used as given, so only a unit axis gives a unit
		// quaternion. For example, axis (0,0,1) with angle pi gives z=1 and w near 0.
		double halfAngle = (double)(0.5F * angle);
		float sin = (float)Math.sin(halfAngle);
		float cos = (float)Math.cos(halfAngle);
		this.x = axisX * sin;
		this.y = axisY * sin;
		this.z = axisZ * sin;
		this.w = cos;
	}

	@MemberAlias("aa")
	@Descriptor(descriptor = "(Lrq;I)V")
	public final void multiply(Quaternion other) {
		// Every product reads the old components, so the results are staged in locals first. This
		// object becomes other × this, using the Hamilton product.
		float newX = this.w * other.x + (other.w * this.x + this.z * other.y) - other.z * this.y;
		float newY = this.x * other.z + (this.y * other.w - other.x * this.z + other.y * this.w);
		float newZ = this.z * other.w + other.x * this.y - this.x * other.y + this.w * other.z;
		float newW = this.w * other.w - this.x * other.x - other.y * this.y - this.z * other.z;
		this.x = newX;
		this.y = newY;
		this.z = newZ;
		this.w = newW;
	}

	@MemberAlias("ar")
	@Descriptor(descriptor = "(I)V")
	public final void release() {
		synchronized(pool) {
			// Pushes only while the count is below 99, so at most 99 entries are kept and further
			// releases are dropped. The lock on pool guards the count.
			if (FontLoader.cacheLimit < 99) {
				pool[++FontLoader.cacheLimit - 1] = this;
			}

		}
	}

	public boolean equals(Object other) {
		return !(other instanceof Quaternion) ? false : ((Quaternion)other).x == this.x && ((Quaternion)other).y == this.y && this.z == ((Quaternion)other).z && ((Quaternion)other).w == this.w;
	}

	public int hashCode() {
		return (int)((((this.x + 31.0F) * 31.0F + this.y) * 31.0F + this.z) * 31.0F + this.w);
	}

	public String toString() {
		return this.x + "," + this.y + "," + this.z + "," + this.w;
	}
}
