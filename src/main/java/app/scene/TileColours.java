/*
 * Turns a colour id into an opaque ARGB int. The id's definition comes from
 * CacheLoader.loadSequence and supplies hue, saturation and luminance, either from its offset
 * fields or from its own fields. Those values are packed into a 16-bit index, passed through
 * ColourMath.toIndex and looked up in Rasterizer.colorLut. A non-negative previousState instead
 * takes its colour from Rasterizer.clipState's writer.
 */
package app.scene;

import Obfuscation.Descriptor;
import Obfuscation.MemberAlias;

@MemberAlias("rw")
public final class TileColours {

	@MemberAlias("at")
	@Descriptor(descriptor = "Lrw;")
	public static final TileColours primary = new TileColours();

	@MemberAlias("ah")
	@Descriptor(descriptor = "Lrw;")
	public static final TileColours secondary = new TileColours();

	@MemberAlias("ar")
	@Descriptor(descriptor = "Lrw;")
	public static final TileColours tertiary = new TileColours();

	@MemberAlias("at")
	@Descriptor(descriptor = "(III)I")
	public static int resolveColour(int colourId, int defaultColour) {
		WidgetDefinition def = CacheLoader.loadSequence(colourId);
		int colour;
		if (def.index >= 0) {
			int offsetX = def.offsetX;
			int offsetY = def.offsetY;
			int offsetZ = def.offsetZ;
			// brighter colours lose saturation step by step
			if (offsetZ > 179) {
				offsetY /= 2;
			}
			if (offsetZ > 192) {
				offsetY /= 2;
			}
			if (offsetZ > 217) {
				offsetY /= 2;
			}
			// Packs luminance / 2 into the low bits, saturation / 32 from bit 7 and hue / 4 from
			// bit 10; hue 128, saturation 200 and luminance 100 give 32768 + 768 + 50 = 33586.
			int saturationBits = (offsetZ > 243 ? offsetY / 2 : offsetY) / 32 << 7;
			int paletteIndex = ColourMath.toIndex(offsetZ / 2 + saturationBits + (offsetX / 4 << 10));
			colour = Rasterizer.colorLut[paletteIndex];
		} else {
			int previousState = def.previousState;
			if (previousState >= 0) {
				int paletteIndex = ColourMath.toIndex(Rasterizer.clipState.writer.getColor(previousState));
				colour = Rasterizer.colorLut[paletteIndex];
			} else {
				if (def.state == 0xFF00FF) {
					// Returned as given, without the alpha byte added below.
					return defaultColour;
				}
				int hue = def.hue;
				int saturation = def.saturation;
				int luminance = def.luminance;
				if (luminance > 179) {
					saturation /= 2;
				}
				if (luminance > 192) {
					saturation /= 2;
				}
				if (luminance > 217) {
					saturation /= 2;
				}
				int saturationBits = (luminance > 243 ? saturation / 2 : saturation) / 32 << 7;
				int paletteIndex = ColourMath.toIndex(luminance / 2 + saturationBits + (hue / 4 << 10));
				colour = Rasterizer.colorLut[paletteIndex];
			}
		}
		// Sets the top byte so every looked-up colour is fully opaque.
		return colour | 0xFF000000;
	}
}
