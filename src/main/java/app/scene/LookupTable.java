/*
 * Holds one static HashMap that any code may read, fill or clear; the class itself cannot be
 * instantiated.
 */
package app.scene;

import java.util.HashMap;

/** A shared lookup table, cleared on reset. */
public final class LookupTable {

	public static HashMap<Object, Object> entries = new HashMap<>();

	private LookupTable() {
	}
}
