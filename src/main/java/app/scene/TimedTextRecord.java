/*
 * Reads an optional long and a string from a stream, then appends them as one pair to an
 * ObjectDef's parallel extra arrays. execute fills the fields that apply then uses. apply checks
 * the pair's shape against the def's flags and grows the arrays so that both stay indexed by
 * extraCount.
 */
package app.scene;

@MemberAlias("gu")
public final class TimedTextRecord extends game.Operation {

    @HashAnnotation
    @MemberAlias("at")
    public long timestamp = -1L;

    @MemberAlias("ah")
    public String text = null;

    @Override
    @MemberAlias("at")
    @Descriptor(descriptor = "(Luj;I)V")
    public final void execute(ByteReader reader) {
        int code = reader.readUnsignedByte();
        // 255 marks an absent timestamp, which then stays -1. Any other byte is the first byte of
        // the long, so the position steps back one before reading it.
        if (code != 255) {
            reader.position--;
            this.timestamp = reader.readLong();
        }
        this.text = reader.readString();
    }

    @Override
    @MemberAlias("ah")
    @Descriptor(descriptor = "(Lfc;I)V")
    public final void apply(ObjectDef def) {
        long timestamp = this.timestamp;

        String text = this.text;
        if (text != null && text.length() == 0) {
            text = null;
        }

        boolean hasLongList = def.hasLongs;
        // Only a positive timestamp counts as present, and an empty string counts as absent; a
        // mismatch with either of the def's flags throws.
        if (hasLongList != (timestamp > 0L)) {
            throw new RuntimeException("");
        }

        if (def.hasStrings != (text != null)) {
            throw new RuntimeException("");
        }

        // grow the arrays when a needed one has no free slot left
        if ((timestamp > 0L && (def.extraLongs == null || def.extraCount >= def.extraLongs.length))
                || (text != null && (def.extraStrings == null || def.extraCount >= def.extraStrings.length))) {
            // Capacity grows to extraCount + 5, and the first extraCount entries are copied
            // across. For example, a count of 5 gives new arrays of length 10.
            int newCapacity = def.extraCount + 5;
            if (hasLongList) {
                if (def.extraLongs != null) {
                    long[] old = def.extraLongs;
                    def.extraLongs = new long[newCapacity];
                    System.arraycopy(old, 0, def.extraLongs, 0, def.extraCount);
                } else {
                    def.extraLongs = new long[newCapacity];
                }
            }

            if (def.hasStrings) {
                String[] old = def.extraStrings;
                def.extraStrings = new String[newCapacity];
                if (old != null) {
                    System.arraycopy(old, 0, def.extraStrings, 0, def.extraCount);
                }
            }
        }

        if (def.extraLongs != null) {
            // Both values go to the same index, and the count rises once per pair.
            def.extraLongs[def.extraCount] = timestamp;
        }

        if (def.extraStrings != null) {
            def.extraStrings[def.extraCount] = text;
        }

        def.extraCount++;
    }

    @MemberAlias("aq")
    @Descriptor(descriptor = "(B)V")
    public static void resetState() {
        // Empties ItemDef's static largeModelCache.
        ItemDef.largeModelCache.clear();
    }

    @Descriptor(descriptor = "(Lfv;)V")
    public TimedTextRecord() {
    }
}
