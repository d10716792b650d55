/*
 * Shared lookup data for writing dates in GMT: one calendar and the short English day and month
 * names.
 */
package app.scene;

import java.util.Calendar;
import java.util.TimeZone;

/** Formats cookie expiry dates: a GMT calendar and the day and month names. */
public final class DateFormatter {
   public static final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
   /**
    * Index 0 is Sunday, so Calendar.DAY_OF_WEEK minus one selects the name.
    */
   public static final String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
   /**
    * A single row of twelve names, indexed by Calendar.MONTH (0 is January).
    */
   public static final String[][] monthNames = {{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}};
}
