/*
 * Defines a fixed set of TagKind constants, each pairing an id with a small signed value, built in
 * two static blocks when the class initialises. Ids run from 0 to 97, with 33, 43, 68, 86 and 93
 * having no constant, and each constant's id matches the number in its field name. Values repeat
 * across constants and range from -2 to 22. The class also holds two static slots, settings and
 * presets, and a check, isValidRadix36, that accepts an optional sign followed by decimal digits
 * that fit in an int.
 */
package app.scene;

@Obfuscation.MemberAlias("lq")
public final class TagKind {

   /**
    * Each constant is static final with no initializer, so Java requires it to be assigned exactly
    * once in the static blocks below. Adding a constant therefore means adding its assignment
    * there too.
    */
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_0;
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_1;
   @Obfuscation.MemberAlias("ar")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_2;
   @Obfuscation.MemberAlias("ao")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_3;
   @Obfuscation.MemberAlias("ab")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_4;
   @Obfuscation.MemberAlias("au")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_5;
   @Obfuscation.MemberAlias("aa")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_6;
   @Obfuscation.MemberAlias("ac")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_7;
   @Obfuscation.MemberAlias("al")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_8;
   @Obfuscation.MemberAlias("az")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_9;
   @Obfuscation.MemberAlias("ap")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_10;
   @Obfuscation.MemberAlias("av")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_11;
   @Obfuscation.MemberAlias("ax")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_12;
   @Obfuscation.MemberAlias("as")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_13;
   @Obfuscation.MemberAlias("ay")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_14;
   @Obfuscation.MemberAlias("ak")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_15;
   @Obfuscation.MemberAlias("aj")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_16;
   @Obfuscation.MemberAlias("am")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_17;
   @Obfuscation.MemberAlias("aq")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_18;
   @Obfuscation.MemberAlias("ai")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_19;
   @Obfuscation.MemberAlias("aw")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_20;
   @Obfuscation.MemberAlias("ae")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_21;
   @Obfuscation.MemberAlias("an")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_22;
   @Obfuscation.MemberAlias("ag")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_23;
   @Obfuscation.MemberAlias("ad")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_24;
   @Obfuscation.MemberAlias("af")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_25;
   @Obfuscation.MemberAlias("be")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_26;
   @Obfuscation.MemberAlias("bd")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_27;
   @Obfuscation.MemberAlias("bl")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_28;
   @Obfuscation.MemberAlias("bi")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_29;
   @Obfuscation.MemberAlias("bv")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_30;
   @Obfuscation.MemberAlias("bf")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_31;
   @Obfuscation.MemberAlias("bg")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_32;
   /**
    * No constant exists for id 33.
    */
   @Obfuscation.MemberAlias("bm")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_34;
   @Obfuscation.MemberAlias("bp")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_35;
   @Obfuscation.MemberAlias("bw")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_36;
   @Obfuscation.MemberAlias("bj")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_37;
   @Obfuscation.MemberAlias("bn")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_38;
   @Obfuscation.MemberAlias("bo")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_39;
   @Obfuscation.MemberAlias("bt")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_40;
   @Obfuscation.MemberAlias("bu")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_41;
   @Obfuscation.MemberAlias("by")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_42;
   /**
    * Among the constants this is unique and equals the number in the field name; only the
    * constructor sets it.
    */
   @Obfuscation.HashAnnotation(intValue = -980425147)
   @Obfuscation.MemberAlias("dl")
   public final int tagId;
   /**
    * No constant exists for id 43.
    */
   @Obfuscation.MemberAlias("bz")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_44;
   @Obfuscation.MemberAlias("bc")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_45;
   @Obfuscation.MemberAlias("bs")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_46;
   @Obfuscation.MemberAlias("bx")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_47;
   @Obfuscation.MemberAlias("bb")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_48;
   @Obfuscation.MemberAlias("bk")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_49;
   @Obfuscation.MemberAlias("br")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_50;
   @Obfuscation.MemberAlias("bq")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_51;
   @Obfuscation.MemberAlias("cf")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_52;
   @Obfuscation.MemberAlias("cg")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_53;
   @Obfuscation.MemberAlias("cv")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_54;
   @Obfuscation.MemberAlias("cx")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_55;
   @Obfuscation.MemberAlias("cp")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_56;
   @Obfuscation.MemberAlias("ce")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_57;
   @Obfuscation.MemberAlias("ci")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_58;
   @Obfuscation.MemberAlias("ct")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_59;
   @Obfuscation.MemberAlias("cw")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_60;
   @Obfuscation.MemberAlias("cq")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_61;
   @Obfuscation.MemberAlias("cl")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_62;
   @Obfuscation.MemberAlias("cs")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_63;
   @Obfuscation.MemberAlias("co")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_64;
   /**
    * Set only by the constructor. Several constants share a value (3 is used by TAG_1, TAG_2,
    * TAG_13 and more), so it cannot identify a kind on its own.
    */
   @Obfuscation.HashAnnotation(intValue = 752608973)
   @Obfuscation.MemberAlias("de")
   public final int tagValue;
   @Obfuscation.MemberAlias("cm")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_65;
   @Obfuscation.MemberAlias("cn")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_66;
   @Obfuscation.MemberAlias("cr")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_67;
   /**
    * No constant exists for id 68.
    */
   @Obfuscation.MemberAlias("ca")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_69;
   @Obfuscation.MemberAlias("cc")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_70;
   @Obfuscation.MemberAlias("cu")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_71;
   @Obfuscation.MemberAlias("ch")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_72;
   @Obfuscation.MemberAlias("cb")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_73;
   @Obfuscation.MemberAlias("cz")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_74;
   @Obfuscation.MemberAlias("cy")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_75;
   @Obfuscation.MemberAlias("ck")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_76;
   @Obfuscation.MemberAlias("cd")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_77;
   @Obfuscation.MemberAlias("dt")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_78;
   @Obfuscation.MemberAlias("di")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_79;
   @Obfuscation.MemberAlias("dk")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_80;
   @Obfuscation.MemberAlias("dd")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_81;
   @Obfuscation.MemberAlias("dx")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_82;
   @Obfuscation.MemberAlias("dh")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_83;
   @Obfuscation.MemberAlias("du")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_84;
   @Obfuscation.MemberAlias("dg")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_85;

   static {
      // Runs first when the class initialises and assigns ids 0 to 85 in ascending order. The
      // second block follows, and only after it is the presets list created.
      TAG_0 = new TagKind(0, 5);
      TAG_1 = new TagKind(1, 3);
      TAG_2 = new TagKind(2, 3);
      TAG_3 = new TagKind(3, 0);
      // First constant given -1; -2 appears on TAG_25, TAG_32 and TAG_77.
      TAG_4 = new TagKind(4, -1);
      TAG_5 = new TagKind(5, 8);
      TAG_6 = new TagKind(6, 11);
      TAG_7 = new TagKind(7, 0);
      TAG_8 = new TagKind(8, -1);
      TAG_9 = new TagKind(9, 4);
      TAG_10 = new TagKind(10, -1);
      TAG_11 = new TagKind(11, -1);
      TAG_12 = new TagKind(12, 9);
      TAG_13 = new TagKind(13, 3);
      TAG_14 = new TagKind(14, 16);
      TAG_15 = new TagKind(15, 3);
      TAG_16 = new TagKind(16, 11);
      TAG_17 = new TagKind(17, 8);
      TAG_18 = new TagKind(18, 3);
      TAG_19 = new TagKind(19, 8);
      TAG_20 = new TagKind(20, 8);
      TAG_21 = new TagKind(21, 8);
      TAG_22 = new TagKind(22, 7);
      TAG_23 = new TagKind(23, 3);
      TAG_24 = new TagKind(24, -1);
      TAG_25 = new TagKind(25, -2);
      TAG_26 = new TagKind(26, 1);
      TAG_27 = new TagKind(27, 8);
      TAG_28 = new TagKind(28, 0);
      TAG_29 = new TagKind(29, 3);
      TAG_30 = new TagKind(30, 7);
      TAG_31 = new TagKind(31, 8);
      TAG_32 = new TagKind(32, -2);
      // Id 33 is skipped here as in the declarations.
      TAG_34 = new TagKind(34, 3);
      TAG_35 = new TagKind(35, 0);
      TAG_36 = new TagKind(36, 16);
      TAG_37 = new TagKind(37, 7);
      TAG_38 = new TagKind(38, 15);
      TAG_39 = new TagKind(39, 6);
      TAG_40 = new TagKind(40, 7);
      TAG_41 = new TagKind(41, 3);
      TAG_42 = new TagKind(42, -1);
      // Id 43 is skipped.
      TAG_44 = new TagKind(44, -1);
      TAG_45 = new TagKind(45, 15);
      TAG_46 = new TagKind(46, 2);
      TAG_47 = new TagKind(47, 4);
      TAG_48 = new TagKind(48, -1);
      TAG_49 = new TagKind(49, 8);
      TAG_50 = new TagKind(50, 7);
      TAG_51 = new TagKind(51, 3);
      TAG_52 = new TagKind(52, -1);
      TAG_53 = new TagKind(53, 4);
      TAG_54 = new TagKind(54, -1);
      TAG_55 = new TagKind(55, 2);
      TAG_56 = new TagKind(56, 3);
      TAG_57 = new TagKind(57, 4);
      TAG_58 = new TagKind(58, -1);
      TAG_59 = new TagKind(59, 2);
      TAG_60 = new TagKind(60, -1);
      TAG_61 = new TagKind(61, 15);
      TAG_62 = new TagKind(62, 7);
      TAG_63 = new TagKind(63, 4);
      TAG_64 = new TagKind(64, 3);
      TAG_65 = new TagKind(65, 1);
      TAG_66 = new TagKind(66, -1);
      TAG_67 = new TagKind(67, -1);
      // Id 68 is skipped.
      TAG_69 = new TagKind(69, 6);
      TAG_70 = new TagKind(70, 8);
      TAG_71 = new TagKind(71, 1);
      TAG_72 = new TagKind(72, -1);
      TAG_73 = new TagKind(73, 11);
      TAG_74 = new TagKind(74, 11);
      TAG_75 = new TagKind(75, 13);
      TAG_76 = new TagKind(76, 6);
      TAG_77 = new TagKind(77, -2);
      TAG_78 = new TagKind(78, -1);
      TAG_79 = new TagKind(79, 8);
      TAG_80 = new TagKind(80, 7);
      TAG_81 = new TagKind(81, -1);
      TAG_82 = new TagKind(82, 15);
      TAG_83 = new TagKind(83, 0);
      TAG_84 = new TagKind(84, 3);
      TAG_85 = new TagKind(85, -1);
   }

   /**
    * No constant exists for id 86.
    */
   @Obfuscation.MemberAlias("do")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_87;
   @Obfuscation.MemberAlias("db")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_88;
   @Obfuscation.MemberAlias("dm")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_89;
   @Obfuscation.MemberAlias("dr")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_90;
   @Obfuscation.MemberAlias("ds")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_91;
   @Obfuscation.MemberAlias("da")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_92;
   /**
    * No constant exists for id 93.
    */
   @Obfuscation.MemberAlias("dp")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_94;
   @Obfuscation.MemberAlias("df")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_95;
   @Obfuscation.MemberAlias("dz")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_97;

   static {
      // Assigns the remaining ids 87 to 97.
      TAG_87 = new TagKind(87, -1);
      TAG_88 = new TagKind(88, 7);
      TAG_89 = new TagKind(89, -1);
      TAG_90 = new TagKind(90, 2);
      TAG_91 = new TagKind(91, 4);
      // 22 is the largest value among the constants.
      TAG_92 = new TagKind(92, 22);
      TAG_94 = new TagKind(94, 7);
      TAG_95 = new TagKind(95, 3);
      // TAG_96 is declared only after this block. Java allows assigning a static field by its
      // simple name before its declaration, but reading it here would not compile.
      TAG_96 = new TagKind(96, 10);
      TAG_97 = new TagKind(97, 7);
   }

   /**
    * Assigned in the block above; it is declared after TAG_97 but still receives id 96.
    */
   @Obfuscation.MemberAlias("dv")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public static final TagKind TAG_96;

   /** A tag that TaskWorker.drawSprite reads into a local it does not use; nothing assigns it. */
   public static TagKind settings;

   /** Delay presets (milliseconds) filled by SceneEntity.loadDelayPresets. */
   public static final java.util.ArrayList<Integer> presets = new java.util.ArrayList<>();

   /**
    * Public, so instances beyond the constants can be created; each constant is built through this
    * constructor.
    */
   public TagKind(int tagId, int tagValue) {
      this.tagId = tagId;
      this.tagValue = tagValue;
   }

   /**
    * Returns true when the whole sequence is an optional leading '-' or '+' followed by at least
    * one decimal digit, and the value fits in an int. Letters are converted to 10 to 35 but then
    * fail the below-10 check, so only '0' to '9' are accepted. Empty input, a lone sign, a sign
    * after the first position and any other character all give false.
    */
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(descriptor = "(Ljava/lang/CharSequence;B)Z")
   public static boolean isValidRadix36(CharSequence sequence) {
        // Determine the length of the character sequence
        int charSequenceLength = sequence.length();

        // The shared pool is read but not used
        RecentCache pool = TextPalette.pool;

        // Accumulated numeric value
        int digitsCount = 0;

        // Initialize a flag to track the sign of the number
        int signFlag = 0;

        // Set once at least one digit has been read
        int validValueFlag = 0;

        // Iterate through the character sequence
        for (int i = 0; i < charSequenceLength; ++i) {
            // Retrieve the character at the current index
            int charAt = sequence.charAt(i);

            // Check if the first character is a sign '-' or '+'
            if(i == 0) {
                // Only the first position may hold a sign; it is consumed without counting as a
                // digit.
                if (charAt == '-') {
                    // Negative input is built by adding negated digits, so the lowest int value
                    // can be reached without overflow.
                    signFlag = 1;
                    continue;
                }
                if (charAt == '+') {
                    continue;
                }
            }

            // Convert the character to its corresponding numeric value
            if (charAt >= '0' && charAt <= '9') {
                charAt -= '0';
            } else if (charAt >= 'A' && charAt <= 'Z') {
                // '7' is 55, so 'A' (65) becomes 10 and 'Z' becomes 35.
                charAt -= '7';
            } else {
                // Return false if the character is neither a digit nor a letter
                if (charAt < 'a' || charAt > 'z') {
                    return false;
                }
                // 'W' is 87, so 'a' (97) becomes 10 and 'z' becomes 35.
                charAt -= 'W';
            }

            // Return false if the numeric value is invalid (greater than or equal to 10)
            if (charAt >= 10) {
                // Every letter ends here, since letters map to 10 or above.
                return false;
            }

            // Negate the numeric value if the sign flag is set
            if (signFlag != 0) {
                charAt = -charAt;
            }

            // Append the digit and return false if the result overflows
            int digitValue = digitsCount * 10 + charAt;
            // Detects int overflow. For "2147483648" the last step gives 214748364 * 10 + 8, which
            // wraps to -2147483648; dividing by 10 gives -214748364, not 214748364, so the result
            // is false. For "-2147483648" the step gives exactly -2147483648, and the division
            // returns -214748364, so the result is true.
            if (digitValue / 10 != digitsCount) {
                return false;
            }

            // Keep the new value and record that a digit was read
            digitsCount = digitValue;
            // Set on the first digit, so a sign with no digits still returns false.
            validValueFlag = 1;
        }

        // Return true if there is at least one valid digit
        return validValueFlag != 0;
    }
}
