/*
 * CLASS retention keeps these annotations in class files but hides them from reflection.
 * HashAnnotation's intValue defaults to 0, and the holder cannot be instantiated.
 */
package game;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Holder of the obfuscation metadata annotations; nothing reads them at run time. */
public final class Obfuscation {
	private Obfuscation() {
	}

	@Retention(RetentionPolicy.CLASS)
	public @interface MemberAlias {
		String value();
	}

	@Retention(RetentionPolicy.CLASS)
	public @interface Descriptor {
		String descriptor();
	}

	@Retention(RetentionPolicy.CLASS)
	public @interface HashAnnotation {
		int intValue() default 0;
	}
}
