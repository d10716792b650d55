/*
 * Operation that reads a slot offset from a ByteReader in execute, then, in apply, shifts that
 * slot out of an ObjectDef's parallel extra arrays.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

/**
 * Removes the extra value at {@link #offset} from an {@link ObjectDef}.
 */
@MemberAlias("gl")
public final class RemovedSlot extends game.Operation {

    @HashAnnotation(intValue = -1414486485)
    @MemberAlias("at")
    public int offset = -1;

    @Descriptor(descriptor = "(Lfv;)V")
    public RemovedSlot() {
    }

    @MemberAlias("ab")
    public static int extractTwoBits(long value) {
        // Returns bits 14 and 15 of the value. For example, 49152 (0xC000) gives 3 and 16384 gives
        // 1.
        return (int)((value >>> 14) & 3L);
    }

    @Override
    @MemberAlias("ah")
    @Descriptor(descriptor="(Lfc;I)V")
    public final void apply(ObjectDef def) {
        int index = this.offset;
        // extraCount is decremented before copying, so it already counts the remaining entries.
        // With 4 extras and offset 1, count is 3 and entries 2..3 move to 1..2, leaving the last
        // array slot holding its old value.
        def.extraCount--;
        int count = def.extraCount;
        if(count == 0) {
            def.extraLongs = null;
            def.extraStrings = null;
        } else {
            // Shift the following entries down over the removed one
            if(def.extraLongs != null) {
                System.arraycopy(def.extraLongs, index + 1, def.extraLongs, index, count - index);
            }

            if(def.extraStrings != null) {
                System.arraycopy(def.extraStrings, index + 1, def.extraStrings, index, def.extraCount - index);
            }
        }

    }

    @Override
    @MemberAlias("at")
    @Descriptor(descriptor="(Luj;I)V")
    public final void execute(ByteReader reader) {
        // The offset comes from readUnsignedShort and must already be set when apply runs.
        this.offset = reader.readUnsignedShort();
    }
}
