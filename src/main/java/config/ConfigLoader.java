/*
 * The activity must set the static context before load() is called. load fetches the resource
 * text, and parse turns it, line by line, into a ConfigSource. Blank lines and lines starting with
 * # are skipped, and any other line without an = fails the whole load.
 */
package config;

import android.content.Context;

import com.talrabex.mobile.R;

import java.io.IOException;

/**
 * Reads the launch config from the string resource R.string.jav_config. The text holds
 * "key=value" lines, and "param=N=value" lines for the numbered params.
 */
public final class ConfigLoader {
    // Set by the activity when it is created, so that load() can reach the resource text.
    public static Context context;

    public final ConfigSource load() throws IOException {
        if (context == null) {
            throw new IOException("no context to read jav_config from");
        }
        return parse(context.getString(R.string.jav_config));
    }

    public static ConfigSource parse(String text) throws IOException {
        ConfigSource config = new ConfigSource();
        // Splits on "\n" only; the trim removes any "\r" left at a line's end.
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first =, so values may contain =. For example, "param=5=a=b" gives
            // param "5" with the value "a=b".
            int eq = line.indexOf('=');
            if (eq < 0) {
                throw new IOException("bad jav_config line: " + line);
            }
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            if (key.equals("param")) {
                int eq2 = value.indexOf('=');
                if (eq2 < 0) {
                    throw new IOException("bad jav_config param: " + line);
                }
                config.params.put(value.substring(0, eq2), value.substring(eq2 + 1));
            } else {
                // A repeated key keeps its last value, and so does a repeated param number.
                config.values.put(key, value);
            }
        }
        return config;
    }
}
