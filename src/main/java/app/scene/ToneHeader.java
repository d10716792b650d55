/*
 * Parses a header from the shared Streams.reader bit stream, so the reader must sit at its start;
 * skipped fields still advance it. A set flag bit reads a 4-bit frame count plus one (3 gives 4),
 * else one frame; each frame then takes 24 bits.
 */
package app.scene;

import Obfuscation.MemberAlias;

@MemberAlias("br")
public final class ToneHeader {

    @MemberAlias("at")
    public int frameCount;
    @MemberAlias("ah")
    public int offsetBits;
    @MemberAlias("ar")
    public int[] indexes;
    @MemberAlias("ao")
    public int[] weights;

    public ToneHeader() {
        final BitReader r = Streams.reader;
        r.readBits(16);
        this.frameCount = r.readBit() != 0 ? r.readBits(4) + 1 : 1;
        if (r.readBit() != 0) {
            r.readBits(8);
        }
        r.readBits(2);

        if (this.frameCount > 1) {
            this.offsetBits = r.readBits(4);
        }

        indexes = new int[frameCount];
        weights = new int[frameCount];
        for(int i = 0; i < this.frameCount; ++i) {
            r.readBits(8);
            indexes[i] = r.readBits(8);
            weights[i] = r.readBits(8);
        }
    }
}
