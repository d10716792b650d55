/*
 * Holds one key/value pair for text substitution; callers pick the typed accessor by checking
 * type() first.
 */
package app.scene;

/** A named value (an int or a string) that fills the %KEY% placeholders of a type-11 widget's text. */
public class TextVariable {

	public String key;

	/** An Integer or a String. */
	public Object value;

	/** 0 for an int value, 1 for a string. */
	public int type() {
		return this.value instanceof Integer ? 0 : 1;
	}

	public int intValue() {
		// A String value throws ClassCastException here, so this is only for type() 0.
		return (Integer) this.value;
	}

	public String stringValue() {
		return (String) this.value;
	}
}
