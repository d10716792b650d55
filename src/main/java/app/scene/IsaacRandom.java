/*
 * Keeps a 256-word state and a 256-word result batch. The constructor seeds the state from an int
 * array and fills the first batch. generateOutput updates accumulator, lastValue and round
 * together while it rewrites memory and refills output. nextValue hands out results from the top
 * of the batch down and regenerates only when none are left, so callers just call nextValue
 * repeatedly.
 */
package app.scene;

/**
 * ISAAC (Indirect Shift Accumulate Add Count) random number generator.
 */
@ObfuscatedName("uy")
public final class IsaacRandom {

	/**
	 * The internal state.
	 */
	@ObfuscatedName("au")
	public int[] memory;
	
	/**
	 * The internal results.
	 */
	@ObfuscatedName("ab")
	public int[] output;
	
	/**
	 * The number of results which are left to be retrieved.
	 */
	@Export("outputIndex")
	@ObfuscatedName("ao")
	public int outputIndex;

	/**
	 * An accumulator that gets mixed in with all results
	 */
	@Export("accumulator")
	@ObfuscatedName("aa")
	public int accumulator;

	/**
	 * The previous output value
	 */
	@Export("lastValue")
	@ObfuscatedName("ac")
	public int lastValue;

	/**
	 * A counter that increases by 1 with each run.
	 */
	@Export("round")
	@ObfuscatedName("al")
	public int round;

	/**
	 * A seed longer than 256 ints overflows output and throws; a shorter seed leaves the remaining
	 * words at 0.
	 */
	public IsaacRandom(int[] seed) {
		this.memory = new int[256];
		this.output = new int[256];
		int i;
		for (i = 0; i < seed.length; ++i) {
			this.output[i] = seed[i];
		}

		int mix0 = -1640531527;
		int mix1 = -1640531527;
		int mix2 = -1640531527;
		int mix3 = -1640531527;
		int mix4 = -1640531527;
		int mix5 = -1640531527;
		int mix6 = -1640531527;
		int mix7 = -1640531527;
		// Scramble the initial mixing values
		for (i = 0; i < 4; ++i) {
			mix0 ^= mix1 << 11;
			mix3 += mix0;
			mix1 += mix2;
			mix1 ^= mix2 >>> 2;
			mix4 += mix1;
			mix2 += mix3;
			mix2 ^= mix3 << 8;
			mix5 += mix2;
			mix3 += mix4;
			mix3 ^= mix4 >>> 16;
			mix6 += mix3;
			mix4 += mix5;
			mix4 ^= mix5 << 10;
			mix7 += mix4;
			mix5 += mix6;
			mix5 ^= mix6 >>> 4;
			mix0 += mix5;
			mix6 += mix7;
			mix6 ^= mix7 << 8;
			mix1 += mix6;
			mix7 += mix0;
			mix7 ^= mix0 >>> 9;
			mix2 += mix7;
			mix0 += mix1;
		}

		// Mix the seed into the state
		for (i = 0; i < 256; i += 8) {
			mix0 += this.output[i];
			mix1 += this.output[i + 1];
			mix2 += this.output[i + 2];
			mix3 += this.output[i + 3];
			mix4 += this.output[i + 4];
			mix5 += this.output[i + 5];
			mix6 += this.output[i + 6];
			mix7 += this.output[i + 7];
			mix0 ^= mix1 << 11;
			mix3 += mix0;
			mix1 += mix2;
			mix1 ^= mix2 >>> 2;
			mix4 += mix1;
			mix2 += mix3;
			mix2 ^= mix3 << 8;
			mix5 += mix2;
			mix3 += mix4;
			mix3 ^= mix4 >>> 16;
			mix6 += mix3;
			mix4 += mix5;
			mix4 ^= mix5 << 10;
			mix7 += mix4;
			mix5 += mix6;
			mix5 ^= mix6 >>> 4;
			mix0 += mix5;
			mix6 += mix7;
			mix6 ^= mix7 << 8;
			mix1 += mix6;
			mix7 += mix0;
			mix7 ^= mix0 >>> 9;
			mix2 += mix7;
			mix0 += mix1;
			this.memory[i] = mix0;
			this.memory[i + 1] = mix1;
			this.memory[i + 2] = mix2;
			this.memory[i + 3] = mix3;
			this.memory[i + 4] = mix4;
			this.memory[i + 5] = mix5;
			this.memory[i + 6] = mix6;
			this.memory[i + 7] = mix7;
		}

		// Second pass over the state itself
		for (i = 0; i < 256; i += 8) {
			mix0 += this.memory[i];
			mix1 += this.memory[i + 1];
			mix2 += this.memory[i + 2];
			mix3 += this.memory[i + 3];
			mix4 += this.memory[i + 4];
			mix5 += this.memory[i + 5];
			mix6 += this.memory[i + 6];
			mix7 += this.memory[i + 7];
			mix0 ^= mix1 << 11;
			mix3 += mix0;
			mix1 += mix2;
			mix1 ^= mix2 >>> 2;
			mix4 += mix1;
			mix2 += mix3;
			mix2 ^= mix3 << 8;
			mix5 += mix2;
			mix3 += mix4;
			mix3 ^= mix4 >>> 16;
			mix6 += mix3;
			mix4 += mix5;
			mix4 ^= mix5 << 10;
			mix7 += mix4;
			mix5 += mix6;
			mix5 ^= mix6 >>> 4;
			mix0 += mix5;
			mix6 += mix7;
			mix6 ^= mix7 << 8;
			mix1 += mix6;
			mix7 += mix0;
			mix7 ^= mix0 >>> 9;
			mix2 += mix7;
			mix0 += mix1;
			this.memory[i] = mix0;
			this.memory[i + 1] = mix1;
			this.memory[i + 2] = mix2;
			this.memory[i + 3] = mix3;
			this.memory[i + 4] = mix4;
			this.memory[i + 5] = mix5;
			this.memory[i + 6] = mix6;
			this.memory[i + 7] = mix7;
		}

		// output first held the seed; this call overwrites all 256 words with real results, and
		// outputIndex = 256 makes them all available.
		this.generateOutput();
		this.outputIndex = 256;
	}

	@ObfuscatedName("ar")
	@ObfuscatedSignature(
		descriptor = "(B)V"
	)
	@Export("generateOutput")
	public final void generateOutput() {
		// round is incremented first, then added to lastValue, so each batch starts from a
		// different value.
		this.lastValue += ++this.round;

		for (int i = 0; i < 256; ++i) {
			int x = this.memory[i];
			// The shift applied depends on i mod 4: 0 uses << 13, 1 uses >>> 6, 2 uses << 2, and 3
			// uses >>> 16.
			if ((i & 2) == 0) {
				if ((i & 1) == 0) {
					this.accumulator ^= this.accumulator << 13;
				} else {
					this.accumulator ^= this.accumulator >>> 6;
				}
			} else if ((i & 1) == 0) {
				this.accumulator ^= this.accumulator << 2;
			} else {
				this.accumulator ^= this.accumulator >>> 16;
			}

			// (i + 128) & 255 reads the word half the table away and wraps around. Example: i =
			// 200 reads index 72.
			this.accumulator += this.memory[i + 128 & 255];
			// (x & 1020) >> 2 keeps bits 2 to 9 of x as an index from 0 to 255. Example: x = 500
			// gives 500 & 1020 = 500, and 500 >> 2 = 125.
			int y = this.memory[i] = this.accumulator + this.memory[(x & 1020) >> 2] + this.lastValue;
			// Bits 10 to 17 of y pick the index here, because >> is applied before &. The result
			// becomes both this output word and the lastValue used on the next step.
			this.lastValue = this.output[i] = this.memory[(y >> 8 & 1020) >> 2] + x;
		}

	}

	@ObfuscatedName("at")
	@ObfuscatedSignature(
		descriptor = "(B)I"
	)
	@Export("nextValue")
	public final int nextValue() {
		// Results are handed out from index 255 down to 0. Example: the first call after
		// construction returns output[255], and the 257th call triggers a new batch.
		if (this.outputIndex == 0) {
			this.generateOutput();
			this.outputIndex = 256;
		}

		return this.output[--this.outputIndex];
	}
}
