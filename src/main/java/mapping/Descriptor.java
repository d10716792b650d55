/*
 * Kept in class files but hidden from reflection; descriptor must be given.
 */
package mapping;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Obfuscation metadata; nothing reads it at run time. */
@Retention(RetentionPolicy.CLASS)
public @interface Descriptor {
	String descriptor();
}
