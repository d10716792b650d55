/*
 * Gives text styles as immutable integer codes. The shared constants are plain with code 0, bold
 * with 1 and italic with 2. Because the constructor is public, other codes can be created, and
 * instances with equal codes are separate objects.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("un")
public final class TextStyle {

    @MemberAlias("at")
    @Descriptor(descriptor = "Lun;")
    public static final TextStyle STYLE_PLAIN = new TextStyle(0);

    @MemberAlias("ah")
    @Descriptor(descriptor = "Lun;")
    public static final TextStyle STYLE_BOLD = new TextStyle(1);

    @MemberAlias("ar")
    @Descriptor(descriptor = "Lun;")
    public static final TextStyle STYLE_ITALIC = new TextStyle(2);

    @MemberAlias("ao")
    @HashAnnotation(intValue = -1957988793)
    public final int code;

    public TextStyle(int styleCode) {
        this.code = styleCode;
    }
}
