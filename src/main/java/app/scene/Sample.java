/*
 * Plain curve data with no logic; keys form a singly linked list through next.
 */
package app.scene;

/**
 * A curve key: position x, value y, and the in and out tangents (x and y parts); next links to
 * the following key.
 */
@Obfuscation.MemberAlias("eq")
public final class Sample {

	public float x;

	public float y;

	public float inX;

	public float inY;

	public float outX;

	public float outY;

	public Sample next;

	public Sample() {
	}
}
