/*
 * Pairs a per-key map of values already read with the reader that decodes them; the map starts
 * null and the reader is kept under the Object type.
 */
package app.scene;

import java.util.HashMap;

/** The values read so far for a ConfigReader, by key, and the reader that knows their types. */
@Obfuscation.MemberAlias("ty")
public final class ConfigStore {

	public HashMap<Integer, KeyedValue> cache;

	public Object reader;

	public ConfigStore(TypedValueReader reader) {
		this.reader = reader;
	}
}
