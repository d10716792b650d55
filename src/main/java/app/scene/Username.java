/*
 * A player name paired with a normalized key that is used for ordering, equality and hashing. Both
 * constructors trim trimmable characters from each end and require a trimmed length of at least 1
 * and no more than a limit. They keep only non-control characters that are letters or digits or
 * appear in the two shared symbol sets, and fold each kept character to ASCII, dropping any that
 * fold to 0. A failure at any step leaves the key null, which isValid reports as invalid.
 */
package app.scene;

@Obfuscation.MemberAlias("vj")
public final class Username implements Comparable {

    /**
     * The raw text as given, untrimmed; toString returns it.
     */
    @Obfuscation.MemberAlias("at")
    public String text;
    /**
     * The comparison key, or null when the text failed any check or kept no characters.
     */
    @Obfuscation.MemberAlias("ah")
    public String normalized;

    @Obfuscation.Descriptor(descriptor = "(Ljava/lang/String;Ltt;)V")
    public Username(String text, CacheKind cacheKind) {
        this.text = text;
        // After the first loop, count is the index of the first character that is not trimmable,
        // and end ends just past the last such character.
        int count = 0;
        if (text != null) {
            int length = text.length();
            for (; count < length && TrimChars.isTrimmable(text.charAt(count)); ++count) {
            }

            int end;
            for (end = length; end > count && TrimChars.isTrimmable(text.charAt(end - 1)); --end) {
            }

            int trimmedLength = end - count;
            // The length limit is 20 when cacheKind has code 1 and 12 otherwise; for example, a
            // 15-character trimmed name is accepted for code 1 but rejected for any other kind or
            // for a null kind.
            if (trimmedLength >= 1 && trimmedLength <= (cacheKind != null && cacheKind.code == 1 ? 20 : 12)) {
                StringBuilder builder = new StringBuilder(trimmedLength);

                for (int i = count; i < end; ++i) {
                    char ch = text.charAt(i);
                    // accepted letters plus the two extra symbol sets
                    boolean allowed = false;
                    if (!Character.isISOControl(ch)) {
                        if (LetterCheck.isLetterOrDigit(ch)) {
                            allowed = true;
                        } else {
                            // Checks the first 53 entries of the primary set, then the first 3 of
                            // the secondary set, stopping as soon as a match is found.
                            for (int j = 0; j < 53 && !allowed; ++j) {
                                if (NameCharsets.primary[j] == ch) {
                                    allowed = true;
                                }
                            }
                            for (int j = 0; j < 3 && !allowed; ++j) {
                                if (NameCharsets.secondary[j] == ch) {
                                    allowed = true;
                                }
                            }
                        }
                    }
                    if (allowed) {
                        // A folded value of 0 drops the character, so a name made only of such
                        // characters leaves the builder empty and the key null.
                        char folded = CharFoldingNode.foldToAscii(ch);
                        if (folded != 0) {
                            builder.append(folded);
                        }
                    }
                }

                if (builder.length() == 0) {
                    this.normalized = null;
                } else {
                    this.normalized = builder.toString();
                }
            } else {
                this.normalized = null;
            }
        } else {
            this.normalized = null;
        }
    }

    @Override
    public final int compareTo(Object other) {
        // The cast means that comparing with an object that is not a Username throws
        // ClassCastException.
        return this.compareWith((Username) other);
    }

    /**
     * Follows the same steps as the two-argument constructor, with the length limit fixed at 12.
     */
    public Username(String text) {
        this.text = text;
        int count = 0;
        if (text != null) {
            int length = text.length();
            for (; count < length && TrimChars.isTrimmable(text.charAt(count)); ++count) {
            }

            int end;
            for (end = length; end > count && TrimChars.isTrimmable(text.charAt(end - 1)); --end) {
            }

            int trimmedLength = end - count;
            if (trimmedLength >= 1 && trimmedLength <= 12) {
                StringBuilder builder = new StringBuilder(trimmedLength);

                for (int i = count; i < end; ++i) {
                    char ch = text.charAt(i);
                    // accepted letters plus the two extra symbol sets
                    boolean allowed = false;
                    if (!Character.isISOControl(ch)) {
                        if (LetterCheck.isLetterOrDigit(ch)) {
                            allowed = true;
                        } else {
                            for (int j = 0; j < 53 && !allowed; ++j) {
                                if (ch == NameCharsets.primary[j]) {
                                    allowed = true;
                                }
                            }
                            for (int j = 0; j < 3 && !allowed; ++j) {
                                if (NameCharsets.secondary[j] == ch) {
                                    allowed = true;
                                }
                            }
                        }
                    }
                    if (allowed) {
                        char folded = CharFoldingNode.foldToAscii(ch);
                        if (folded != 0) {
                            builder.append(folded);
                        }
                    }
                }

                if (builder.length() == 0) {
                    this.normalized = null;
                } else {
                    this.normalized = builder.toString();
                }
            } else {
                this.normalized = null;
            }
        } else {
            this.normalized = null;
        }
    }

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(B)Z")
    public final boolean isValid() {
        return this.normalized != null;
    }

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "(Lvj;I)I")
    public final int compareWith(Username other) {
        // Invalid names sort after valid ones and are equal to each other; otherwise the keys are
        // compared as strings. For example, an invalid name compared with "abc" gives 1.
        return this.normalized == null ? (other.normalized == null) ? 0 : 1 : (other.normalized == null) ? -1 : this.normalized.compareTo(other.normalized);
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof Username) {
            Username other = (Username) object;
            if (this.normalized == null) {
                return other.normalized == null;
            }

            // Unequal hash codes reject a match before the full string comparison is made; two
            // invalid names are equal, and an invalid name never equals a valid one.
            if (other.normalized != null && this.hashCode() == other.hashCode()) {
                return this.normalized.equals(other.normalized);
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the normalized key so that equal names hash alike, and every invalid name hashes
        // to 0.
        return this.normalized == null ? 0 : this.normalized.hashCode();
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
