/*
 * Fills three 64-character encoding alphabets and one reverse lookup table once, when the class is
 * loaded; the class has no methods. The alphabets share indexes 0 to 61 (A-Z, a-z, 0-9) and differ
 * only in the characters at 62 and 63. The decode table accepts those two characters from the
 * standard and star-dash alphabets.
 */
package app.scene;

@Obfuscation.MemberAlias("pb")
public final class Base64 {

    /**
     * Standard alphabet, with '+' at 62 and '/' at 63; allocated here so the static block below
     * can fill it in place.
     */
    @Obfuscation.MemberAlias("at")
    public static char[] STANDARD_ALPHABET = new char[64];

    @Obfuscation.MemberAlias("ah")
    public static char[] STAR_DASH_ALPHABET;

    /**
     * Same letters and digits, with '-' at 62 and '_' at 63.
     */
    @Obfuscation.MemberAlias("ar")
    public static char[] URL_SAFE_ALPHABET;

    /**
     * Maps an ASCII code from 0 to 127 back to its 6-bit index, or to -1 for a character that is
     * not assigned below.
     */
    @Obfuscation.MemberAlias("ao")
    public static int[] DECODE_TABLE;

    static
    {
        // Indexes 0 to 25 get 'A' to 'Z', starting at ASCII 65; the same three loops repeat for
        // each alphabet.
        for (int i = 0; i < 26; ++i)
        {
            STANDARD_ALPHABET[i] = (char)(i + 65);
        }

        for (int i = 26; i < 52; ++i)
        {
            // Index 26 maps to 'a' (97), so i + 97 - 26 yields 'a' through 'z' for indexes 26 to
            // 51.
            STANDARD_ALPHABET[i] = (char)(i + 97 - 26);
        }

        for (int i = 52; i < 62; ++i)
        {
            // Index 52 maps to '0' (48), giving '0' to '9' for indexes 52 to 61.
            STANDARD_ALPHABET[i] = (char)(i + 48 - 52);
        }

        STANDARD_ALPHABET[62] = '+';
        STANDARD_ALPHABET[63] = '/';
        STAR_DASH_ALPHABET = new char[64];

        for (int i = 0; i < 26; ++i)
        {
            STAR_DASH_ALPHABET[i] = (char)(i + 65);
        }

        for (int i = 26; i < 52; ++i)
        {
            STAR_DASH_ALPHABET[i] = (char)(i + 97 - 26);
        }

        for (int i = 52; i < 62; ++i)
        {
            STAR_DASH_ALPHABET[i] = (char)(i + 48 - 52);
        }

        STAR_DASH_ALPHABET[62] = '*';
        STAR_DASH_ALPHABET[63] = '-';
        URL_SAFE_ALPHABET = new char[64];

        for (int i = 0; i < 26; ++i)
        {
            URL_SAFE_ALPHABET[i] = (char)(i + 65);
        }

        for (int i = 26; i < 52; ++i)
        {
            URL_SAFE_ALPHABET[i] = (char)(i + 97 - 26);
        }

        for (int i = 52; i < 62; ++i)
        {
            URL_SAFE_ALPHABET[i] = (char)(i + 48 - 52);
        }

        URL_SAFE_ALPHABET[62] = '-';
        URL_SAFE_ALPHABET[63] = '_';
        DECODE_TABLE = new int[128];

        for (int i = 0; i < DECODE_TABLE.length; ++i)
        {
            // Every entry starts at -1, so any code not set below, such as '=' or '_', reads as
            // invalid.
            DECODE_TABLE[i] = -1;
        }

        // These loops invert the alphabet loops, so 'C' (67) maps to 2 and 'c' (99) maps to 99 -
        // 97 + 26 = 28.
        for (int i = 65; i <= 90; ++i)
        {
            DECODE_TABLE[i] = i - 65;
        }

        for (int i = 97; i <= 122; ++i)
        {
            DECODE_TABLE[i] = i - 97 + 26;
        }

        for (int i = 48; i <= 57; ++i)
        {
            DECODE_TABLE[i] = i - 48 + 52;
        }

        // '+' and '*' both decode to 62, '/' and '-' both decode to 63
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[42] = 62;
        DECODE_TABLE[47] = 63;
        DECODE_TABLE[45] = 63;
    }
}
