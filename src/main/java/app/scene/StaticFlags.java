package app.scene;

import java.util.HashMap;

/**
 * Holds a static flag.
 */
public final class StaticFlags {

	/**
	 * Shared static flag, false until set.
	 */
	public static boolean enabled;

	static {
		new HashMap<>();
	}

}
