/*
 * Holds two references as a fixed pair with null-aware equality, hashing and a comma-separated
 * string form; KeyHandler reads first and second as the ends of word and line bounds.
 */
package app.scene;

@Obfuscation.MemberAlias("ti")
public final class Pair {

    @Obfuscation.MemberAlias("at")
    public final Object first;

    @Obfuscation.MemberAlias("ah")
    public final Object second;

    public Pair(final Object a, final Object b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other == null || !(other instanceof Pair)) {
            return false;
        }
        final Pair o = (Pair) other;
        // Two nulls in the same position are equal; otherwise equals on the non-null field
        // decides.
        if (this.first == null) {
            if (o.first != null) {
                return false;
            }
        } else if (!this.first.equals(o.first)) {
            return false;
        }
        if (this.second == null) {
            if (o.second != null) {
                return false;
            }
        } else if (!this.second.equals(o.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Null fields add 0. A first hash of 2 and a second hash of 3 give 2 + 31*3 = 95, so
        // swapping the fields usually changes the hash.
        int hc = 0;
        if (this.first != null) {
            hc += this.first.hashCode();
        }
        if (this.second != null) {
            hc += 31 * this.second.hashCode();
        }
        return hc;
    }

    @Override
    public final String toString() {
        // Pair(1, 2) prints "1, 2", and a null field prints as null.
        return this.first + ", " + this.second;
    }

}
