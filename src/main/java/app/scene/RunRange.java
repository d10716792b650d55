/*
 * Half-open range [start, end) over the glyphs of a TextBuffer. getText joins the characters in
 * that range, and getCursor gives the point just after its last glyph. A static helper stores a
 * value, clears two config entries and computes calendar fields for a later expiry time.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;
import java.util.Date;

@MemberAlias("pd")
public final class RunRange {
  @HashAnnotation(intValue = 338104621)
  @MemberAlias("ah")
  public int start;
  @HashAnnotation(intValue = 1042725667)
  @MemberAlias("ar")
  public int end;
  @MemberAlias("at")
  @Descriptor(descriptor = "Lpv;")
  public TextBuffer source;

  @MemberAlias("at")
  @Descriptor(descriptor = "(I)Ljava/lang/String;")
  public final String getText() {
    if (isEmpty()) {
      return "";
    } else {
      StringBuilder sb = new StringBuilder(end - start);
      for (int i = start; i < end; ++i) {
        sb.append(source.glyphAt(i).character);
      }
      return sb.toString();
    }
  }

  /**
   * Returns (0, 0) for an empty range. Otherwise x is the last glyph's advance plus its drawn
   * width and y is that glyph's lineId.
   */
  @MemberAlias("aa")
  @Descriptor(descriptor = "(I)Lti;")
  public final Pair getCursor() {
    if (isEmpty()) {
      return new Pair((Integer) 0, (Integer) 0);
    } else {
      CharCell g = source.glyphAt(end - 1);
      Integer xPos = g.advance;

      int spacing = 0;
      if (!isEmpty()) {
        CharCell probe = source.glyphAt(end - 1);
        // A trailing newline adds no width.
        if (probe.character != '\n') {
          if (source.mode == 2
              || source.mode != 0 && (source.pendingGlyphs.size() == 0 ? null : (CharCell) source.pendingGlyphs.get(source.pendingGlyphs.size() - 1)) != probe) {
            spacing = source.font.advances[42];
          } else {
            spacing = source.font.advances[probe.character];
            // A glyph with no width falls back to the space width, three times that for a tab.
            // Example: a space width of 4 gives a tab width of 12.
            if (spacing == 0) {
              spacing = probe.character == '\t' ? source.font.advances[32] * 3 : source.font.advances[32];
            }
          }
        }
      }

      xPos += spacing;

      Integer yPos = g.lineId;
      return new Pair(xPos, yPos);
    }
  }

  @MemberAlias("ar")
  @Descriptor(descriptor = "(B)Z")
  public final boolean isEmpty() {
    return this.end == this.start;
  }

  @Descriptor(descriptor = "(Lpv;II)V")
  public RunRange(TextBuffer source, int start, int end) {
    this.source = source;
    this.start = start;
    this.end = end;
  }

  @MemberAlias("nz")
  @Descriptor(descriptor = "(Ljava/lang/String;I)V")
  public static void setCookieExpiry(String value) {
    AccumulatorD.storedValue = value;
    try {
      // Entries "18" and "13" are removed whether or not a new value follows.
      Client.instance.config.remove(Integer.toString(18));
      Client.instance.config.remove(Integer.toString(13));
      if (value.length() != 0) {
        // An empty value only clears; a nonempty one has a fixed offset added to the current time
        // and that moment split into calendar fields. Any throwable is swallowed.
        long expireAt = ActorModel.monotonicTimeMillis() + 94608000000L;

        DateFormatter.calendar.setTime(new Date(expireAt));
        int dayOfWeek = DateFormatter.calendar.get(7);
        int dayOfMonth = DateFormatter.calendar.get(5);
        int month = DateFormatter.calendar.get(2);
        int year = DateFormatter.calendar.get(1);
        int hour = DateFormatter.calendar.get(11);
        int minute = DateFormatter.calendar.get(12);
        int second = DateFormatter.calendar.get(13);

        String dayName = DateFormatter.dayNames[dayOfWeek - 1];
        int dayTens = dayOfMonth / 10;
        int dayUnits = dayOfMonth % 10;
        String monthName = DateFormatter.monthNames[0][month];
        int hourTens = hour / 10;
        int hourUnits = hour % 10;
        int minuteTens = minute / 10;
        int minuteUnits = minute % 10;
        int secondTens = second / 10;
        int secondUnits = second % 10;
      }
    } catch (Throwable e) {
    }
  }
}
