package app.scene;

import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("ji")
public final class Constants {

    @HashAnnotation(intValue = -1314320635)
    @MemberAlias("gj")
    public static int seedKey;
}
