/*
 * Holds fixed-point filter taps for converting between a given rate and 22050, plus two static
 * helpers that share nothing with the instance: one applies a master volume level, and one
 * extrapolates a keyed curve outside its x range. The constructor reduces both rates by their
 * greatest common divisor, keeps the reduced ratios and fills one row of 14 taps per phase.
 * scaleIndex then maps positions through those ratios. When the rate already equals 22050 no table
 * is built, and scaleIndex returns indices unchanged.
 */
package app.scene;

import java.util.Iterator;

@Obfuscation.MemberAlias("ce")
public final class AudioResampler {
	/**
	 * The given rate divided by the gcd; stays 0 when the rate is 22050.
	 */
	@Obfuscation.MemberAlias("ab")
	@Obfuscation.HashAnnotation(intValue = -1121705603)
	public int downRatio;
	/**
	 * 22050 divided by the gcd; stays 0 when the rate is 22050.
	 */
	@Obfuscation.MemberAlias("ao")
	@Obfuscation.HashAnnotation(intValue = -1192438423)
	public int upRatio;
	/**
	 * Indexed [phase][tap], with each tap scaled by 65536; null when the rate is 22050.
	 */
	@Obfuscation.MemberAlias("au")
	public int[][] coefficients;

	@Obfuscation.MemberAlias("mh")
	@Obfuscation.Descriptor(descriptor = "(IS)V")
	public static final void setMasterVolume(int volume) {
		// Input is clamped first, so 300 becomes 255 and -5 becomes 0; nothing happens when the
		// clamped value equals the stored level.
		volume = Math.min(Math.max(volume, 0), 255);
		if (volume != Mixer.settings.level) {
			// Leaving a zero level while tempListB has entries passes the new level to applyToAll
			// and leaves the fade states alone.
			if (Mixer.settings.level == 0 && !SceneLists.tempListB.isEmpty()) {
				ScriptOps.applyToAll(ValueType.handler, volume);
				ClientState2.musicPlaying = false;
			} else if (volume != 0) {
				// Every non-null fade state gets the new target, but only the head of the list has
				// its volume set at once, and only if its synth is ready and it is not active.
				if (!SceneLists.tempListA.isEmpty()) {
					Iterator iterator = SceneLists.tempListA.iterator();

					while (iterator.hasNext()) {
						FadeState state = (FadeState) iterator.next();
						if (state != null) {
							state.targetVolume = volume;
						}
					}

					FadeState first = (FadeState) SceneLists.tempListA.get(0);
					if (first != null && first.synth != null && first.synth.isReady() && !first.active) {
						first.synth.setVolume(volume);
						first.volume = volume;
					}
				}
			} else {
				// Dropping to zero resets the sound player and clears the music flag.
				SoundPlayer.reset(0, 0);
				ClientState2.musicPlaying = false;
			}

			// The level is stored only after the branches, so they compare against the old level.
			Mixer.settings.level = volume;
			Debug.saveSettings();
		}

	}

	public AudioResampler(int rate) {
		if (rate != 22050) {
			int smaller;
			int larger;
			if (rate > 22050) {
				larger = rate;
				smaller = 22050;
			} else {
				smaller = rate;
				larger = 22050;
			}

			int remainder;
			int gcd;
			// greatest common divisor of both rates
			for (gcd = larger; smaller != 0; smaller = remainder) {
				remainder = gcd % smaller;
				gcd = smaller;
			}

			// Example: rate 44100 gives larger 44100 and smaller 22050, and 44100 % 22050 = 0 ends
			// the loop with gcd 22050, so upRatio is 1 and downRatio is 2.
			int up = 22050 / gcd;
			int down = rate / gcd;
			this.upRatio = up;
			this.downRatio = down;
			this.coefficients = new int[up][14];

			// windowed sinc filter taps for every phase
			for (int phase = 0; phase < up; ++phase) {
				int[] row = this.coefficients[phase];
				// Phase p centres its window at p/up + 6, and the taps are clipped to 0..13; for
				// up 1, phase 0 has center 6 and fills taps 0 through 12.
				double center = (double)phase / (double)up + 6.0D;
				int first = (int)Math.floor(center - 7.0D + 1.0D);
				if (first < 0) {
					first = 0;
				}

				int last = (int)Math.ceil(7.0D + center);
				if (last > 14) {
					last = 14;
				}

				for (double scale = (double)down / (double)up; first < last; ++first) {
					double offset = (double)first - center;
					double angle = 3.141592653589793D * offset;
					double sinc;
					// Near zero the limit value scale is used instead of dividing by a tiny angle;
					// at center 6 with scale 2 that tap becomes 2, which the 0.5-rounded 65536
					// scaling stores as 131072.
					if (!(angle < -1.0E-4D) && !(angle > 1.0E-4D)) {
						sinc = scale;
					} else {
						sinc = Math.sin(angle) / angle * scale;
					}

					double weighted = (Math.cos(0.2243994752564138D * offset) * 0.46D + 0.54D) * sinc;
					row[first] = (int)Math.floor(weighted * 65536.0D + 0.5D);
				}
			}
		}

	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(Lfm;FZI)F")
	public static float evaluateCurve(Curve curve, float position, boolean before) {
		PriorityLevel linear = PriorityLevel.SLOT_1;
		PriorityLevel cycle = PriorityLevel.SLOT_2;
		PriorityLevel oscillate = PriorityLevel.SLOT_4;
		PriorityLevel cycleOffset = PriorityLevel.SLOT_3;
		// An empty curve gives 0, and keys that all share one x give the first key's y.
		if (curve.getCurveCount() == 0) {
			return 0.0F;
		} else {
			float start = curve.curves[0].x;
			float end = curve.curves[curve.getCurveCount() - 1].x;
			float range = end - start;
			if (0.0D == (double)range) {
				return curve.curves[0].y;
			} else {
				float scaled;
				if (position > end) {
					scaled = position - end;
				} else {
					scaled = position - start;
				}

				scaled /= range;
				// Example with keys at x 0 and 10: position 23 gives scaled 1.3, whole 1, local 3,
				// cycles 2 and parity 0; position -3 gives scaled -0.3, whole 0 (the cast
				// truncates toward zero), local 3, cycles 1 and parity 0.5.
				double whole = (double)((int)scaled);
				float local = Math.abs((float)((double)scaled - whole)) * range;
				// number of curve lengths between the position and the curve
				double cycles = Math.abs(whole + 1.0D);
				double half = cycles / 2.0D;
				// parity is 0 for an even cycle count and 0.5 for an odd one, which picks the
				// direction for the oscillate mode.
				float parity = (float)(half - (double)((int)half));
				PriorityLevel mode;
				if (before) {
					mode = curve.primary;
					// Before the start, the cycle modes read back from the end, so position -3
					// maps to x 7; oscillate switches between that and reading forward from the
					// start.
					if (mode == oscillate) {
						if (0.0D != (double)parity) {
							local += start;
						} else {
							local = end - local;
						}
					} else {
						if (mode == cycle || mode == cycleOffset) {
							local = end - local;
						}

						// Linear mode extends the first key's in-tangent, inY over inX, back to
						// the position; a zero inX leaves the first key's y.
						if (mode == linear) {
							float slope = curve.curves[0].inX;
							float delta = curve.curves[0].inY;
							float value = curve.curves[0].y;
							if (0.0D != (double)slope) {
								value -= delta * (start - position) / slope;
							}

							return value;
						}
					}
				} else {
					mode = curve.secondary;
					if (mode == oscillate) {
						if (0.0D == (double)parity) {
							local += start;
						} else {
							local = end - local;
						}
					} else if (mode != cycle && mode != cycleOffset) {
						// Linear mode extends the last key's out-tangent; a zero outX leaves the
						// last key's y.
						if (mode == linear) {
							float slope = curve.curves[curve.getCurveCount() - 1].outX;
							float delta = curve.curves[curve.getCurveCount() - 1].outY;
							float value = curve.curves[curve.getCurveCount() - 1].y;
							if (0.0D != (double)slope) {
								value += (position - end) * delta / slope;
							}

							return value;
						}
					} else {
						local += start;
					}
				}

				float result = IndexedPriorityQueue.evaluateCurve(curve, local);
				// The offset cycle mode shifts the result by cycles times the rise from the first
				// key's y to the last key's y: down before the start, up past the end. With a rise
				// of 4 at position 23, 8 is added.
				if (before && curve.primary == cycleOffset) {
					result = (float)((double)result - cycles * (double)(curve.curves[curve.getCurveCount() - 1].y - curve.curves[0].y));
				} else if (!before && curve.secondary == cycleOffset) {
					result = (float)((double)result + cycles * (double)(curve.curves[curve.getCurveCount() - 1].y - curve.curves[0].y));
				}

				return result;
			}
		}
	}

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(IB)I")
	public final int scaleIndex(int index) {
		// The long product keeps index times downRatio from overflowing int; with upRatio 1 and
		// downRatio 2, index 100 maps to 206.
		return this.coefficients != null ? (int)((long)index * (long)this.downRatio / (long)this.upRatio) + 6 : index;
	}
}
