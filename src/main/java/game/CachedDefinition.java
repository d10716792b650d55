/*
 * Keeps a static Archive handle and a RecentCache built with 0x40, and computes a CRC-32 using the
 * lookup table in ByteReader.crcTable.
 */
package game;

@Obfuscation.MemberAlias("gy")
public final class CachedDefinition extends app.scene.LinkNode {

    @Obfuscation.MemberAlias("op")
    @Obfuscation.Descriptor(descriptor = "Lcb;")
    public static Archive cacheHandle;
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static app.scene.RecentCache recentCache = new app.scene.RecentCache(0x40);

    @Obfuscation.MemberAlias("bn")
    @Obfuscation.Descriptor(descriptor = "([BIII)I")
    public static int computeCrc32(byte[] data, int off, int len) {
        int crc = -1;

        for (int i = off; i < len; ++i) {
            int index = (crc ^ data[i]) & 255;
            crc = crc >>> 8 ^ app.scene.ByteReader.crcTable[index];
        }

        crc = ~crc;
        return crc;
    }
}
