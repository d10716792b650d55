/*
 * Named option that holds a fixed ordinal and reports no flags, plus a static check of whether a
 * shared minimap buffer currently yields an entry.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("id")
public final class FlagOption extends NamedOption {
    @HashAnnotation(intValue = -1525808893)
    @MemberAlias("ua")
    public static int cachedValue;
    @HashAnnotation(intValue = 1991405949)
    @MemberAlias("at")
    public int ordinal;

    @Descriptor(descriptor = "(Lic;Ljava/lang/String;I)V")
    public FlagOption(TextSource group, String name, int ordinal) {
	    super(name);
        this.ordinal = ordinal;
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(B)Z")
    public static boolean isActive() {
	    // The result depends only on whether peek yields an entry; the cast value is not used
	    // beyond the null test.
	    MemberCache cache = (MemberCache) MinimapRenderer.sharedBuffer.peek();
	    return cache != null;
    }

    @Override
    @MemberAlias("ac")
    @Descriptor(descriptor = "(B)I")
    public final int getOrdinal() {
	    return this.ordinal;
    }

    @Override
    @MemberAlias("at")
    @Descriptor(descriptor = "(I)I")
    public final int getFlags() {
	    // Always zero, so any flag bit tested on this option reads as clear.
	    return 0;
    }

}
