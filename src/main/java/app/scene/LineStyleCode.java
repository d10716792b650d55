/*
 * An interface for constants that expose one integer code.
 */
package app.scene;

/** A constant that has a numeric code. */
public interface LineStyleCode {

	int getCode();
}
