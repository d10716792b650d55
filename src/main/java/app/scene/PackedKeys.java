/*
 * Extracts bits 17 to 48 of a packed long key as an int; for example, key 5L << 17 yields 5.
 */
package app.scene;

@Obfuscation.MemberAlias("ik")
public final class PackedKeys {

    @Obfuscation.MemberAlias("au")
    public static int unpackFileId(long key) {
        long masked = key >>> 17 & 0xFFFFFFFFL;
        return (int)masked;
    }
}
