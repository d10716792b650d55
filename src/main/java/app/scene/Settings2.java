/*
 * Holds one shared static quality value, writable from anywhere and zero until assigned.
 */
package app.scene;

import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("qg")
public final class Settings2 {

    @HashAnnotation(intValue = 1937734315)
    @MemberAlias("or")
    public static int quality;
}
