/*
 * Builds one entry from a ByteReader in a fixed order: two strings, a 16-bit version, a 64-bit
 * checksum, and two 16-bit values. Those last two values, together with the caller's group id and
 * flag type, fill a new FlagSet.
 */
package app.scene;

@Obfuscation.MemberAlias("og")
public final class FileEntry {
  @Obfuscation.MemberAlias("ao")
  public String name;
  @Obfuscation.MemberAlias("ab")
  public String description;
  @Obfuscation.HashAnnotation(
    intValue = 2041801575
  )
  @Obfuscation.MemberAlias("at")
  public final int version;
  @Obfuscation.HashAnnotation
  @Obfuscation.MemberAlias("ah")
  public final long checksum;
  @Obfuscation.MemberAlias("ar")
  @Obfuscation.Descriptor(
    descriptor = "Low;"
  )
  public final FlagSet flags;
  @Obfuscation.MemberAlias("jz")
  public static byte[][] blobs;

  @Obfuscation.Descriptor(
    descriptor = "(Luj;BI)V"
  )
  public FileEntry(ByteReader buf, byte flagType, int groupId) {
    this.name = buf.readString();
    this.description = buf.readString();
    this.version = buf.readUnsignedShort();
    this.checksum = buf.readLong();
    int low = buf.readUnsignedShort();
    int high = buf.readUnsignedShort();
    this.flags = new FlagSet();
    // Clears bits 0-2 (mask -8), sets bit 1 (value 2) and clears bit 3 (mask -9). Starting from
    // 0x0F this gives 0x02, and flagType 1 then turns it into 0x0A.
    byte bits = this.flags.bits;
    byte masked = (byte)(bits & -8);
    masked = (byte)(masked | 2);
    masked = (byte)(masked & -9);
    this.flags.bits = masked;
    if (flagType == 1) {
      this.flags.bits = (byte)(this.flags.bits | 8);
    }

    this.flags.low = low;
    this.flags.high = high;
    this.flags.reserved = 0;
    this.flags.extra = 0;
    this.flags.group = groupId;
  }
}
