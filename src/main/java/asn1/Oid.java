/*
 * Validates the dotted identifier once in the constructor and afterwards only returns it. The
 * first arc must be a single digit from 0 to 2 followed by a dot, and isValidBranch checks the
 * rest.
 */
package asn1;

/**
 * An object identifier in dotted form, such as 2.5.4.3, checked on construction.
 */
public final class Oid {

    private final String identifier;

    public Oid(String identifier) {
        if (identifier == null) {
            throw new NullPointerException("'identifier' cannot be null");
        }
        if (!isValidIdentifier(identifier)) {
            throw new IllegalArgumentException("string " + identifier + " not an OID");
        }
        this.identifier = identifier;
    }

    private static boolean isValidIdentifier(String identifier) {
        // Length 3 is the shortest string that passes, such as "2.5"; a two-digit first arc such
        // as "10.1" fails the check for a dot at index 1.
        if (identifier.length() < 3 || identifier.charAt(1) != '.') {
            return false;
        }
        char first = identifier.charAt(0);
        if (first < '0' || first > '2') {
            return false;
        }
        return isValidBranch(identifier, 2);
    }

    /**
     * Whether branch, from index start on, is one or more dot-separated arcs of decimal digits,
     * with no empty arc and no leading zero in an arc of two or more digits.
     */
    public static boolean isValidBranch(String branch, int start) {
        int digitCount = 0;
        int pos = branch.length();
        // Scans right to left and counts the digits of the current arc. At a dot, pos + 1 is the
        // first digit of the arc just scanned. Example: "1.2.05" counts 5 and 0, meets the dot at
        // index 3, finds '0' at index 4 and is rejected.
        while (--pos >= start) {
            char ch = branch.charAt(pos);
            if (ch == '.') {
                // A count of 0 at a dot means an empty arc, as in "1..2" or a trailing "1.2.".
                if (digitCount == 0 || (digitCount > 1 && branch.charAt(pos + 1) == '0')) {
                    return false;
                }
                digitCount = 0;
            } else if (ch >= '0' && ch <= '9') {
                digitCount++;
            } else {
                return false;
            }
        }
        // After the loop, pos is start − 1, so pos + 1 checks the first arc's leading digit. An
        // empty branch, where start equals the length, leaves the count at 0 and fails.
        if (digitCount == 0 || (digitCount > 1 && branch.charAt(pos + 1) == '0')) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
