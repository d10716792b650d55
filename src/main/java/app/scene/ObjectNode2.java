/*
 * Holds start and end x and y, a level, links to a previous and next SceneEntity, a timestamp and
 * flags, with timestamp and flags starting at zero. It also offers a static helper that joins part
 * of a CharSequence array into one String.
 */
package app.scene;

@mapping.MemberAlias("lv")
public final class ObjectNode2 {
    @mapping.HashAnnotation(
            intValue = -1482924971
    )
    @mapping.MemberAlias("at")
    public int startX;
    @mapping.HashAnnotation(
            intValue = 318449937
    )
    @mapping.MemberAlias("ah")
    public int startY;
    @mapping.HashAnnotation(
            intValue = 1236392233
    )
    @mapping.MemberAlias("ar")
    public int endX;
    @mapping.HashAnnotation(
            intValue = -2084743841
    )
    @mapping.MemberAlias("ao")
    public int endY;
    @mapping.HashAnnotation(
            intValue = -1282783987
    )
    @mapping.MemberAlias("ab")
    public int level;
    @mapping.MemberAlias("au")
    @mapping.Descriptor(
            descriptor = "Lkt;"
    )
    public SceneEntity previous;
    @mapping.MemberAlias("aa")
    @mapping.Descriptor(
            descriptor = "Lkt;"
    )
    public SceneEntity next;
    @mapping.HashAnnotation
    @mapping.MemberAlias("ac")
    public long timestamp;
    @mapping.HashAnnotation(
            intValue = 1298806641
    )
    @mapping.MemberAlias("al")
    public int flags;

    public ObjectNode2() {
        this.timestamp = 0L;
        this.flags = 0;
    }

    /**
     * Joins sequences[start] through sequences[start + count - 1] and writes each null element as
     * the four letters null. A count of 0 returns an empty string without reading the array, and a
     * negative count also yields an empty string. An index outside the array throws.
     */
    @mapping.MemberAlias("at")
    @mapping.Descriptor(
            descriptor = "([Ljava/lang/CharSequence;III)Ljava/lang/String;"
    )
    public static String concat(CharSequence[] sequences, int start, int count) {
        if (count == 0) {
            return "";
        } else if (count == 1) {
            CharSequence sequence = sequences[start];
            return sequence != null ? sequence.toString() : "null";
        } else {
            // Two passes: the first sums lengths to size the builder exactly, so ["ab", null, "c"]
            // sums to 2 + 4 + 1 = 7 and the second pass produces "abnullc".
            int end = count + start;
            int length = 0;

            for(int index = start; index < end; ++index) {
                CharSequence sequence = sequences[index];
                if (sequence == null) {
                    length += 4;
                } else {
                    length += sequence.length();
                }
            }

            StringBuilder builder = new StringBuilder(length);

            for(int index = start; index < end; ++index) {
                CharSequence sequence = sequences[index];
                if (sequence == null) {
                    builder.append("null");
                } else {
                    builder.append(sequence);
                }
            }

            return builder.toString();
        }
    }
}
