/*
 * Builds two lookup tables once, when the class loads. hslPalette maps each 15-bit RGB colour (5
 * bits per channel) to a 16-bit packed HSL code, and rgbPalette maps each such code back to 24-bit
 * RGB with a 0.95 power curve applied. Both loops use one layout: hue in bits 10-15, saturation in
 * bits 7-9 and lightness in bits 0-6. validateCredentials checks the login fields and starts a
 * connection only when both are non-empty.
 */
package app.scene;

@Obfuscation.MemberAlias("ss")
public final class ColorPalette {

	@Obfuscation.MemberAlias("ti")
	@Obfuscation.Descriptor(descriptor = "Lfc;")
	public static ObjectDef spriteSheet;
	@Obfuscation.MemberAlias("au")
	public static int[] hslPalette = new int[32768];
	@Obfuscation.MemberAlias("aa")
	public static int[] rgbPalette;

	static {
		// 15-bit RGB to packed HSL
		for (int index = 0; index < 32768; ++index) {
			// Channels come from bits 10-14, 5-9 and 0-4 and are scaled to 0..1.
			int red = index >> 10 & 31;
			int green = index >> 5 & 31;
			int blue = index & 31;
			double r = (double) red / 31.0D;
			double g = (double) green / 31.0D;
			double b = (double) blue / 31.0D;
			double min = r;
			if (g < r) {
				min = g;
			}

			if (b < min) {
				min = b;
			}

			double max = r;
			if (g > r) {
				max = g;
			}

			if (b > max) {
				max = b;
			}

			double sum = max + min;
			double lightness = sum / 2.0D;
			double saturation;
			double hue;
			if (max != min) {
				// Standard HSL saturation, with the divisor chosen by whether lightness is at
				// least one half.
				if (lightness >= 0.5D) {
					saturation = (max - min) / (2.0D - max - min);
				} else if (lightness < 0.5D) {
					saturation = (max - min) / sum;
				} else {
					saturation = 0.0D;
				}

				if (r == max) {
					hue = (g - b) / (max - min);
				} else if (max == g) {
					hue = (b - r) / (max - min) + 2.0D;
				} else if (b == max) {
					hue = (r - g) / (max - min) + 4.0D;
				} else {
					hue = 0.0D;
				}
			} else {
				hue = 0.0D;
				saturation = 0.0D;
			}

			// Hue sectors 0..6 are scaled to 0..255 and masked, so the negative values produced
			// when red is largest and blue exceeds green wrap into the top of the range.
			int hueValue = (int) (hue * 256.0D / 6.0D) & 255;
			int saturationValue = (int) (saturation * 256.0D);
			if (saturationValue < 0) {
				saturationValue = 0;
			} else if (saturationValue > 255) {
				saturationValue = 255;
			}

			// Very light colours lose saturation in steps: above 0.7 it halves, and each further
			// threshold passed halves it again, up to four times above 0.95.
			if (lightness > 0.7D) {
				saturationValue = (int) Math.floor((double) saturationValue / 2.0D);
			}

			if (lightness > 0.75D) {
				saturationValue = (int) Math.floor((double) saturationValue / 2.0D);
			}

			if (lightness > 0.85D) {
				saturationValue = (int) Math.floor((double) saturationValue / 2.0D);
			}

			if (lightness > 0.95D) {
				saturationValue = (int) Math.floor((double) saturationValue / 2.0D);
			}

			// Capping at 0.995 keeps lightness*128 at 127, inside the seven lightness bits.
			if (lightness > 0.995D) {
				lightness = 0.995D;
			}

			int packed = (int) (lightness * 128.0D);
			// Hue keeps its top six bits and saturation its top three. Pure red, index 31744, has
			// lightness 0.5 and saturation 255, giving 64 + (7 << 7) = 960.
			int hueGroup = hueValue / 4;
			int hueBits = hueGroup * 8;
			int saturationBits = saturationValue / 32;
			packed = packed + ((saturationBits + hueBits) << 7);
			hslPalette[index] = packed;
		}

		if (rgbPalette == null) {
			rgbPalette = new int[65536];

			// packed HSL to 24-bit RGB with gamma applied
			for (int index = 0; index < 65536; ++index) {
				// Each field is read from the code and moved to the centre of its bucket, so hue
				// bucket 0 becomes 1/128 and saturation bucket 0 becomes 1/16.
				double hue = ((double) (index >> 10 & 63) / 64.0D) + 0.0078125D;
				double saturation = ((double) (index >> 7 & 7) / 8.0D) + 0.0625D;
				double lightness = (double) (index & 127) / 128.0D;
				double red = lightness;
				double green = lightness;
				double blue = lightness;
				if (saturation != 0.0D) {
					double q;
					if (lightness < 0.5D) {
						q = lightness * (saturation + 1.0D);
					} else {
						q = lightness + saturation - lightness * saturation;
					}

					double p = 2.0D * lightness - q;
					// Red and blue use the same piecewise curve as green, at hue offsets of plus
					// and minus one third wrapped into 0..1.
					double redHue = hue + 0.3333333333333333D;
					if (redHue > 1.0D) {
						--redHue;
					}

					double blueHue = hue - 0.3333333333333333D;
					if (blueHue < 0.0D) {
						++blueHue;
					}

					if (redHue * 6.0D < 1.0D) {
						red = p + (q - p) * 6.0D * redHue;
					} else if (redHue * 2.0D < 1.0D) {
						red = q;
					} else if (redHue * 3.0D < 2.0D) {
						red = p + (q - p) * (0.6666666666666666D - redHue) * 6.0D;
					} else {
						red = p;
					}

					if (hue * 6.0D < 1.0D) {
						green = p + (q - p) * 6.0D * hue;
					} else if (hue * 2.0D < 1.0D) {
						green = q;
					} else if (hue * 3.0D < 2.0D) {
						green = p + (q - p) * (0.6666666666666666D - hue) * 6.0D;
					} else {
						green = p;
					}

					if (blueHue * 6.0D < 1.0D) {
						blue = p + (q - p) * 6.0D * blueHue;
					} else if (blueHue * 2.0D < 1.0D) {
						blue = q;
					} else if (3.0D * blueHue < 2.0D) {
						blue = p + (q - p) * (0.6666666666666666D - blueHue) * 6.0D;
					} else {
						blue = p;
					}
				}

				// Each channel is raised to 0.95, which lifts mid tones, then scaled by 256; the
				// mask keeps the packed result to 24 bits.
				double redPow = Math.pow(red, 0.949999988079071D);
				double greenPow = Math.pow(green, 0.949999988079071D);
				double bluePow = Math.pow(blue, 0.949999988079071D);
				int redValue = (int) (redPow * 256.0D);
				int greenValue = (int) (greenPow * 256.0D);
				int blueValue = (int) (bluePow * 256.0D);
				int rgb = blueValue + (greenValue << 8) + (redValue << 16);
				rgbPalette[index] = rgb & 16777215;
			}
		}
	}

	@Obfuscation.MemberAlias("al")
	@Obfuscation.Descriptor(descriptor = "(I)V")
	public static void validateCredentials() {
		// The trimmed username is stored back before the emptiness test, so an all-whitespace
		// entry counts as empty; the password is tested untrimmed.
		if ((LoginFields.username = LoginFields.username.trim()).length() == 0) {
			AsyncLoader.setBuildInfo("", "Please enter your email address.", "");
		} else if (LoginFields.password.length() == 0) {
			AsyncLoader.setBuildInfo("", "Please enter your password.", "");
		} else {
			// Only after both checks pass does it clear busy, switch the shared state to 20 and
			// ask the activity to connect.
			AsyncLoader.setBuildInfo("", "Connecting to server...", "");
			LoginController.setBusy(false);
			FlagTable.setState(20);
			Client.instance.activity.connect();
		}
	}

}
