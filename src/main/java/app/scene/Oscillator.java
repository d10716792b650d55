/*
 * Produces waveform samples for a sound voice from shared lookup tables, and holds one voice's
 * envelopes, filter and five operator settings. The static tables are built once when the class
 * loads; the noise table comes from Random seeded with zero, so it is identical on every run.
 * waveform maps a 15-bit phase, 32768 steps per cycle, and an amplitude to one sample.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

import java.util.Random;

@MemberAlias("cq")
public final class Oscillator {

	@MemberAlias("aq")
	public static int[] noiseTable;

	@MemberAlias("ai")
	public static int[] sineTable;

	@MemberAlias("am")
	public static int[] sampleBuffer;

	@MemberAlias("ae")
	public static int[] phases;

	@MemberAlias("an")
	public static int[] steps;

	@MemberAlias("ag")
	public static int[] levels;

	@MemberAlias("ad")
	public static int[] delays;

	@MemberAlias("af")
	public static int[] gains;

	@MemberAlias("at")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeA;

	@MemberAlias("ah")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeB;

	@MemberAlias("ar")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeC;

	@MemberAlias("ao")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeD;

	@MemberAlias("ab")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeE;

	@MemberAlias("au")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeF;

	@MemberAlias("aa")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeG;

	@MemberAlias("ac")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope envelopeH;

	@MemberAlias("al")
	public int[] operatorLevels;

	@MemberAlias("az")
	public int[] operatorRatios;

	@MemberAlias("ap")
	public int[] operatorDetunes;

	@MemberAlias("av")
	public int attack;

	@MemberAlias("ax")
	public int decay;

	@MemberAlias("ak")
	public int peak;

	@MemberAlias("aj")
	public int release;

	@MemberAlias("as")
	@Descriptor(descriptor = "Lci;")
	public Filter lfo;

	@MemberAlias("ay")
	@Descriptor(descriptor = "Lbh;")
	public PiecewiseEnvelope filter;

	static {
		noiseTable = new int[32768];
		Random random = new Random(0L);
		for (int i = 0; i < 32768; ++i) {
			// nextInt & 2 is either 0 or 2, so every entry is -1 or +1.
			noiseTable[i] = (random.nextInt() & 2) - 1;
		}
		sineTable = new int[32768];
		for (int i = 0; i < 32768; ++i) {
			// Dividing by 32768/(2π) fits one full sine period into the table, scaled to 16384 so
			// waveform can multiply and shift right by 14.
			sineTable[i] = (int)(Math.sin((double)i / 5215.1903) * 16384.0);
		}
		sampleBuffer = new int[220500];
		// The five-slot arrays match the five entries of each instance's operator arrays.
		phases = new int[5];
		steps = new int[5];
		levels = new int[5];
		delays = new int[5];
		gains = new int[5];
	}

	public Oscillator() {
		operatorLevels = new int[]{0, 0, 0, 0, 0};
		operatorRatios = new int[]{0, 0, 0, 0, 0};
		operatorDetunes = new int[]{0, 0, 0, 0, 0};
		attack = 0;
		decay = 100;
		peak = 500;
		release = 0;
	}

	// Shapes: 1 square, 2 sine, 3 saw, 4 noise, anything else silence.
	@MemberAlias("ah")
	public final int waveform(int phase, int amplitude, int shape) {
		if (shape == 1) {
			// Square: the first half of each cycle gives +amplitude, the second half -amplitude.
			return (phase & 0x7fff) < 16384 ? amplitude : -amplitude;
		} else if (shape == 2) {
			return sineTable[phase & 0x7fff] * amplitude >> 14;
		} else if (shape == 3) {
			// Saw: rises from -amplitude to just under +amplitude across the cycle; phase 8192
			// with amplitude 1000 gives 500 - 1000 = -500.
			return ((phase & 0x7fff) * amplitude >> 14) - amplitude;
		} else {
			// Noise holds each table entry for 2607 phase units before moving to the next.
			return shape == 4 ? amplitude * noiseTable[phase / 2607 & 0x7fff] : 0;
		}
	}
}
