/*
 * Groups marker annotations that are kept only in class files. The outer one carries an optional
 * alias, descriptor and int. Each of the three nested ones carries a single one of these values.
 */
package app.scene;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Obfuscation metadata; nothing reads it at run time. */
@Retention(RetentionPolicy.CLASS)
public @interface Obfuscation {
	String alias() default "";

	String descriptor() default "";

	int intValue() default 0;

	@Retention(RetentionPolicy.CLASS)
	@interface MemberAlias {
		String value();
	}

	@Retention(RetentionPolicy.CLASS)
	@interface Descriptor {
		String descriptor();
	}

	@Retention(RetentionPolicy.CLASS)
	@interface HashAnnotation {
		int intValue() default 0;
	}
}
