/*
 * Defines five enum constants, each pairing an id with a separate sortKey, plus two static
 * helpers. compareEntries orders two SortItem values by a numeric mode, and getNonBlankLabel
 * returns a widget's title only when part of its render depth is set.
 */
package app.scene;

/**
 * Each constant has an id and a separate sortKey. getId returns sortKey, not id.
 */
@Obfuscation.MemberAlias("dm")
public enum Flags implements Prioritized {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Ldm;")
    UNSET(0, -1),

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Ldm;")
    BY_ID(1, 1),

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Ldm;")
    BY_NAME(2, 7),

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Ldm;")
    BY_FLAG(3, 8),

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Ldm;")
    BY_LEVEL(4, 9);

    @Obfuscation.Descriptor(descriptor = "Ltt;")
    @Obfuscation.MemberAlias("cp")
    public static CacheKind serializer;

    /**
     * This is the value getId reports. The keys run -1, 1, 7, 8, 9, so they are distinct but not
     * contiguous.
     */
    @Obfuscation.HashAnnotation(intValue = -854762467)
    @Obfuscation.MemberAlias("aa")
    public final int sortKey;

    /**
     * Runs from 0 to 4 in declaration order, matching each constant's position.
     */
    @Obfuscation.HashAnnotation(intValue = 1201984569)
    @Obfuscation.MemberAlias("au")
    public final int id;

    Flags(int id, int sortKey) {
        this.id = id;
        this.sortKey = sortKey;
    }

    @Obfuscation.Descriptor(descriptor = "(Lnn;B)Ljava/lang/String;")
    @Obfuscation.MemberAlias("nt")
    public static String getNonBlankLabel(Widget2 component) {
        String label = null;
        // A label exists only when bits 11..16 of the render depth are non-zero. A null or
        // whitespace-only title yields null.
        if (0 != (SizeTables.getRenderDepth(component) >> 11 & 63)) {
            String name = component.title;
            if (name == null || name.trim().length() == 0) {
                return label;
            }

            label = component.title;
        }
        return label;
    }

    @Obfuscation.Descriptor(descriptor = "(Lcr;Lcr;IZI)I")
    @Obfuscation.MemberAlias("au")
    public static int compareEntries(SortItem left, SortItem right, int mode, boolean placeholdersFirst) {
        if (mode == 1) {
            int leftId = left.value;
            int rightId = right.value;
            // Without placeholdersFirst, a value of -1 becomes 2001 so it sorts after ordinary
            // values. For left -1 and right 5 that gives 2001 - 5 = 1996, putting left last; with
            // placeholdersFirst it gives -1 - 5 = -6, putting left first.
            if (!placeholdersFirst) {
                if (leftId == -1) {
                    leftId = 2001;
                }

                if (rightId == -1) {
                    rightId = 2001;
                }
            }

            return leftId - rightId;
        } else {
            int leftValue;
            int rightValue;
            if (mode == 2) {
                leftValue = left.type;
                rightValue = right.type;
                return leftValue - rightValue;
            } else if (mode == 3) {
                // A label of exactly "-" is a placeholder. Two placeholders tie, and a single one
                // goes first when placeholdersFirst is set, otherwise last. Other labels use
                // String.compareTo, which is case-sensitive.
                if (left.label.equals("-")) {
                    if (right.label.equals("-")) {
                        return 0;
                    } else {
                        return placeholdersFirst ? -1 : 1;
                    }
                } else {
                    if (right.label.equals("-")) {
                        return placeholdersFirst ? 1 : -1;
                    }

                    return left.label.compareTo(right.label);
                }
            } else if (mode == 4) {
                // Modes 4 to 7 share one pattern. An item whose test is true sorts after one whose
                // test is false, and two items with the same result tie; for example, locked left
                // against unlocked right returns 1.
                if (left.isLocked()) {
                    if (right.isLocked()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return right.isLocked() ? -1 : 0;
                }
            } else if (mode == 5) {
                if (left.isHighlighted()) {
                    if (right.isHighlighted()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return right.isHighlighted() ? -1 : 0;
                }
            } else if (mode == 6) {
                if (left.isPinned()) {
                    if (right.isPinned()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return right.isPinned() ? -1 : 0;
                }
            } else if (mode == 7) {
                if (left.isVisible()) {
                    if (right.isVisible()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return right.isVisible() ? -1 : 0;
                }
            } else {
                // The default branch sorts ascending by id.
                leftValue = left.id;
                rightValue = right.id;
                return leftValue - rightValue;
            }
        }
    }

    @Override
    @Obfuscation.Descriptor(descriptor = "(B)I")
    @Obfuscation.MemberAlias("ah")
    public final int getId() {
        return this.sortKey;
    }
}
