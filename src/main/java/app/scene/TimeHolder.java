/*
 * Two static long fields, baseTime and offsetTime, with no methods of their own.
 */
package app.scene;

import app.annotation.HashAnnotation;
import app.annotation.MemberAlias;

@MemberAlias("mb")
public final class TimeHolder {
   @MemberAlias("at")
   @HashAnnotation
   public static long baseTime;
   @MemberAlias("ah")
   @HashAnnotation
   public static long offsetTime;
}
