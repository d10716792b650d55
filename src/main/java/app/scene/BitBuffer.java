/*
 * Reads a packet buffer in two modes: bit fields taken high bit first through bitPosition, and
 * bytes deciphered by subtracting the next cipher value from each raw byte, modulo 256. The bit
 * cursor and the inherited byte cursor move independently. Call syncBitPosition before a run of
 * readBits, and alignToByte after it before byte reads resume. setCipherKeys must run before any
 * ciphered read, since cipher starts null.
 */
package app.scene;

import app.mapping.Descriptor;
import app.mapping.HashAnnotation;
import app.mapping.MemberAlias;

@MemberAlias("uo")
public final class BitBuffer extends ByteReader {
    @MemberAlias("ar")
    @HashAnnotation(intValue = -1984139847)
    public int bitPosition;

    @MemberAlias("at")
    @Descriptor(descriptor = "Luy;")
    public IsaacRandom cipher;


    /**
     * Entry n has the low n bits set, from 0 bits up to all 32 (-1).
     */
    @MemberAlias("ah")
    public static final int[] BIT_MASKS =
            new int[] { 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1 };

    public BitBuffer(int size) {
        super(size);
    }

    @MemberAlias("az")
    @Descriptor(descriptor = "(S)V")
    public final void alignToByte() {
        // Rounds up to a whole byte, so bitPosition 13 gives position 2 and skips the rest of a
        // partly read byte.
        this.position = (this.bitPosition + 7) / 8;
    }

    @MemberAlias("ac")
    @Descriptor(descriptor = "(B)V")
    public final void syncBitPosition() {
        this.bitPosition = this.position * 8;
    }

    @MemberAlias("ab")
    @Descriptor(descriptor = "(B)Z")
    public final boolean readBit() {
        // Only the refill changes the cipher index, and position does not move. The result is true
        // when the deciphered byte is 128 or more, that is, its top bit is set.
        int value = this.data[this.position];
        IsaacRandom random = this.cipher;
        // peeks at the next cipher value without consuming it
        if (random.outputIndex == 0) {
            random.generateOutput();
            random.outputIndex = 256;
        }

        return (value - random.output[random.outputIndex - 1] & 255) >= 128;
    }

    @MemberAlias("aa")
    @Descriptor(descriptor = "([BIII)V")
    public final void readCipheredBytes(byte[] destination, int length) {
        for (int index = 0; index < length; ++index) {
            destination[index + 0] = (byte) (this.data[++this.position - 1] - this.cipher.nextValue());
        }

    }

    @MemberAlias("at")
    @Descriptor(descriptor = "([II)V")
    public final void setCipherKeys(int[] keys) {
        this.cipher = new IsaacRandom(keys);
    }

    @MemberAlias("al")
    @Descriptor(descriptor = "(II)I")
    public final int readBits(int count) {
        int byteIndex = this.bitPosition >> 3;
        int bitsLeft = 8 - (this.bitPosition & 7);
        // With bitPosition 5 and count 6, the loop takes the low 3 bits of byte 0 shifted left by
        // 3. The last branch then adds the top 3 bits of byte 1 (shift 5, mask 7). A count of 0
        // yields 0.
        this.bitPosition += count;

        int result;
        for (result = 0; count > bitsLeft; bitsLeft = 8) {
            int part = this.data[byteIndex] & BIT_MASKS[bitsLeft];
            count -= bitsLeft;
            result += part << count;
            ++byteIndex;
        }

        int last;
        if (bitsLeft == count) {
            last = this.data[byteIndex] & BIT_MASKS[bitsLeft];
        } else {
            last = this.data[byteIndex] >> bitsLeft - count & BIT_MASKS[count];
        }

        result += last;
        return result;
    }

    @MemberAlias("ao")
    @Descriptor(descriptor = "(I)I")
    public final int readCipheredByte() {
        return this.data[++this.position - 1] - this.cipher.nextValue() & 255;
    }

    @MemberAlias("au")
    @Descriptor(descriptor = "(B)I")
    public final int readSmartInt() {
        int value = this.data[++this.position - 1] - this.cipher.nextValue() & 255;
        // Below 128 the first deciphered byte is the value. Otherwise its low 7 bits become the
        // high byte over a second byte, so 0x81 then 0x05 gives 261. The range is 0 to 32767.
        return value >= 128 ? ((value -= 128) << 8) + (this.data[++this.position - 1] - this.cipher.nextValue() & 255) : value;
    }
}
