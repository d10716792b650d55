/*
 * Filled by ConfigLoader.parse. get and remove reach only the numbered params; callers read the
 * named keys from values directly.
 */
package config;

import java.util.HashMap;
import java.util.Map;

/**
 * The launch config: the named keys (e.g. "codebase") and the numbered params ("0".."28") that
 * the activity copies into the client's statics.
 */
public final class ConfigSource {
    // Named keys, e.g. "codebase".
    public final Map<String, String> values = new HashMap<>();
    // Numbered params by their number as a string.
    public final Map<String, String> params = new HashMap<>();

    // The value of numbered param key, or null when it was not given.
    public final String get(String key) {
        return params.get(key);
    }

    public final String remove(String key) {
        // Removing a param leaves values untouched and returns null for a number that is absent.
        return params.remove(key);
    }
}
