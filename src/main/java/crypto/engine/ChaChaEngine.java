/*
 * Produces ChaCha keystream blocks from a 16-word state: words 0 to 3 hold constants, 4 to 11 the
 * key, 12 and 13 a block counter, and 14 and 15 the IV. setKey fills the state and advanceCounter
 * and resetCounter move the counter. generateKeyStream mixes a copy of the state without changing
 * it, so repeated calls without advanceCounter give the same block.
 */
package crypto.engine;

import androidx.fragment.app.u;

public final class ChaChaEngine extends StreamEngineBase {
    @Override
    public final String getAlgorithmName() {
        // The round count is appended after the ChaCha prefix, so the default constructor gives
        // ChaCha20.
        return androidx.activity.result.a_2.b("ChaCha").append(this.rounds).toString();
    }

    public ChaChaEngine() {
        // Twenty rounds, which generateKeyStream runs as ten column-plus-diagonal double rounds.
        super(20);
    }

    @Override
    public final void advanceCounter() {
        int[] state = this.engineState;
        // Word 12 is the low half and word 13 the high half of a 64-bit counter. The carry happens
        // when the low word wraps from -1 (all bits set) to 0.
        int low = state[12] + 1;
        state[12] = low;
        if (low == 0) {
            state[13] = state[13] + 1;
        }
    }

    @Override
    public final void resetCounter() {
        // Clears both counter words; setKey leaves them unchanged.
        int[] state = this.engineState;
        state[13] = 0;
        state[12] = 0;
    }

    @Override
    public final void setKey(byte[] key, byte[] iv) {
        int offset;
        byte[] constants;
        // A null key keeps the current key and constants, so only the IV words change.
        if (key != null) {
            if (key.length != 16 && key.length != 32) {
                throw new IllegalArgumentException(getAlgorithmName() + " requires 128 bit or 256 bit key");
            }
            this.engineState[4] = u.f0(key, 0);
            this.engineState[5] = u.f0(key, 4);
            this.engineState[6] = u.f0(key, 8);
            this.engineState[7] = u.f0(key, 12);
            // A 32-byte key takes words 8 to 11 from its second half at offset 16 and uses the
            // 32-byte constants. A 16-byte key reuses offset 0, so words 8 to 11 repeat words 4 to
            // 7, and it uses the 16-byte constants.
            if (key.length == 32) {
                constants = StreamEngineBase.KEY32_CONSTANTS;
                offset = 16;
            } else {
                offset = 0;
                constants = StreamEngineBase.KEY16_CONSTANTS;
            }
            this.engineState[8] = u.f0(key, offset);
            this.engineState[9] = u.f0(key, offset + 4);
            this.engineState[10] = u.f0(key, offset + 8);
            this.engineState[11] = u.f0(key, offset + 12);
            this.engineState[0] = u.f0(constants, 0);
            this.engineState[1] = u.f0(constants, 4);
            this.engineState[2] = u.f0(constants, 8);
            this.engineState[3] = u.f0(constants, 12);
        }
        // Words 14 and 15 come from IV offsets 0 and 4 on every call, whether or not a key is
        // given.
        this.engineState[14] = u.f0(iv, 0);
        this.engineState[15] = u.f0(iv, 4);
    }

    @Override
    public final void generateKeyStream(byte[] output) {
        int rounds = this.rounds;
        int[] state = this.engineState;
        int[] keyStream = this.keyStream;
        if (state.length != 16) {
            throw new IllegalArgumentException();
        }
        if (keyStream.length != 16) {
            throw new IllegalArgumentException();
        }
        // The loop consumes two rounds per pass, hence the even-count check.
        if (rounds % 2 != 0) {
            throw new IllegalArgumentException("Number of rounds must be even");
        }
        int x0 = state[0];
        int x1 = state[1];
        int x2 = state[2];
        int x3 = state[3];
        int x4 = state[4];
        int x5 = state[5];
        int x6 = state[6];
        int x7 = state[7];
        int x8 = state[8];
        int x9 = state[9];
        int x10 = state[10];
        int x11 = state[11];
        int x12 = state[12];
        int x13 = state[13];
        int x14 = state[14];
        int x15 = state[15];
        // Each pass applies the add, xor and rotate quarter-round to the columns (0,4,8,12)
        // through (3,7,11,15). It then applies it to the diagonals (0,5,10,15), (1,6,11,12),
        // (2,7,8,13) and (3,4,9,14).
        for (; rounds > 0; rounds -= 2) {
            // column round
            x0 += x4;
            x12 ^= x0;
            // Java masks int shift counts to five bits, so >>> -16 acts as >>> 16 and the pair is
            // a left rotation by 16. Likewise -12, -8 and -7 give rotations by 12, 8 and 7.
            x12 = x12 >>> -16 | x12 << 16;
            x8 += x12;
            x4 ^= x8;
            x4 = x4 >>> -12 | x4 << 12;
            x0 += x4;
            x12 ^= x0;
            x12 = x12 >>> -8 | x12 << 8;
            x8 += x12;
            x4 ^= x8;
            x4 = x4 >>> -7 | x4 << 7;

            x1 += x5;
            x13 ^= x1;
            x13 = x13 >>> -16 | x13 << 16;
            x9 += x13;
            x5 ^= x9;
            x5 = x5 >>> -12 | x5 << 12;
            x1 += x5;
            x13 ^= x1;
            x13 = x13 >>> -8 | x13 << 8;
            x9 += x13;
            x5 ^= x9;
            x5 = x5 >>> -7 | x5 << 7;

            x2 += x6;
            x14 ^= x2;
            x14 = x14 >>> -16 | x14 << 16;
            x10 += x14;
            x6 ^= x10;
            x6 = x6 >>> -12 | x6 << 12;
            x2 += x6;
            x14 ^= x2;
            x14 = x14 >>> -8 | x14 << 8;
            x10 += x14;
            x6 ^= x10;
            x6 = x6 >>> -7 | x6 << 7;

            x3 += x7;
            x15 ^= x3;
            x15 = x15 >>> -16 | x15 << 16;
            x11 += x15;
            x7 ^= x11;
            x7 = x7 >>> -12 | x7 << 12;
            x3 += x7;
            x15 ^= x3;
            x15 = x15 >>> -8 | x15 << 8;
            x11 += x15;
            x7 ^= x11;
            x7 = x7 >>> -7 | x7 << 7;

            // diagonal round
            x0 += x5;
            x15 ^= x0;
            x15 = x15 >>> -16 | x15 << 16;
            x10 += x15;
            x5 ^= x10;
            x5 = x5 >>> -12 | x5 << 12;
            x0 += x5;
            x15 ^= x0;
            x15 = x15 >>> -8 | x15 << 8;
            x10 += x15;
            x5 ^= x10;
            x5 = x5 >>> -7 | x5 << 7;

            x1 += x6;
            x12 ^= x1;
            x12 = x12 >>> -16 | x12 << 16;
            x11 += x12;
            x6 ^= x11;
            x6 = x6 >>> -12 | x6 << 12;
            x1 += x6;
            x12 ^= x1;
            x12 = x12 >>> -8 | x12 << 8;
            x11 += x12;
            x6 ^= x11;
            x6 = x6 >>> -7 | x6 << 7;

            x2 += x7;
            x13 ^= x2;
            x13 = x13 >>> -16 | x13 << 16;
            x8 += x13;
            x7 ^= x8;
            x7 = x7 >>> -12 | x7 << 12;
            x2 += x7;
            x13 ^= x2;
            x13 = x13 >>> -8 | x13 << 8;
            x8 += x13;
            x7 ^= x8;
            x7 = x7 >>> -7 | x7 << 7;

            x3 += x4;
            x14 ^= x3;
            x14 = x14 >>> -16 | x14 << 16;
            x9 += x14;
            x4 ^= x9;
            x4 = x4 >>> -12 | x4 << 12;
            x3 += x4;
            x14 ^= x3;
            x14 = x14 >>> -8 | x14 << 8;
            x9 += x14;
            x4 ^= x9;
            x4 = x4 >>> -7 | x4 << 7;
        }
        // Adding the original state words to the mixed words forms the block; the state array
        // itself is only read.
        keyStream[0] = x0 + state[0];
        keyStream[1] = x1 + state[1];
        keyStream[2] = x2 + state[2];
        keyStream[3] = x3 + state[3];
        keyStream[4] = x4 + state[4];
        keyStream[5] = x5 + state[5];
        keyStream[6] = x6 + state[6];
        keyStream[7] = x7 + state[7];
        keyStream[8] = x8 + state[8];
        keyStream[9] = x9 + state[9];
        keyStream[10] = x10 + state[10];
        keyStream[11] = x11 + state[11];
        keyStream[12] = x12 + state[12];
        keyStream[13] = x13 + state[13];
        keyStream[14] = x14 + state[14];
        keyStream[15] = x15 + state[15];
        int[] words = this.keyStream;
        int outOff = 0;
        // Each word is passed to u.T with output offsets 0, 4, ..., 60, stepping by 4 per word.
        for (int index = 0; index < words.length; index++) {
            u.T(words[index], output, outOff);
            outOff += 4;
        }
    }
}
