/*
 * Converts a hue and saturation to a packed 0xRRGGBB int. The hue picks one of six sectors, and
 * each channel is full, lowest, falling or rising within that sector.
 */
package game;

/** Colour conversion used by ColorPalette. */
public final class ChatLog {

    /** The RGB colour for a hue (0..1) and saturation. */
    public static int toRgb(float hue, double saturation) {
        // Hue and saturation at full brightness (the code gives no brightness), as 0xRRGGBB.
        double sector = (hue - Math.floor(hue)) * 6.0D;
        // hue - floor(hue) wraps any hue into 0..1, so 1.25 acts as 0.25, and the sector then runs
        // from 0 up to 6.
        int part = (int) sector;
        double fraction = sector - part;
        int max = 255;
        int min = (int) Math.round(255.0D * (1.0D - saturation));
        int falling = (int) Math.round(255.0D * (1.0D - saturation * fraction));
        int rising = (int) Math.round(255.0D * (1.0D - saturation * (1.0D - fraction)));
        int red, green, blue;
        // Worked example: hue 0.5 with saturation 1 gives sector 3.0, part 3, fraction 0, min 0
        // and falling 255. That yields red 0, green 255, blue 255, which is 0x00FFFF.
        switch (part) {
            case 0: red = max; green = rising; blue = min; break;
            case 1: red = falling; green = max; blue = min; break;
            case 2: red = min; green = max; blue = rising; break;
            case 3: red = min; green = falling; blue = max; break;
            case 4: red = rising; green = min; blue = max; break;
            default: red = max; green = min; blue = falling; break;
        }

        return red << 16 | green << 8 | blue;
    }
}
