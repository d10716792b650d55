/*
 * Holds one static HitMarkerSprites reference, sharedFont, that any code can read or assign.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("ub")
public final class SharedFontHolder {

    @MemberAlias("az")
    @Descriptor(descriptor = "Lea;")
    public static HitMarkerSprites sharedFont;
}
