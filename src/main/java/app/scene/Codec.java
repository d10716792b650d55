/*
 * Declares a read/write pair that moves one Object value out of and into a ByteReader buffer.
 */
package app.scene;

@Obfuscation.MemberAlias("tc")
public interface Codec {
  @Obfuscation.MemberAlias("ah")
  @Obfuscation.Descriptor(
    descriptor = "(Luj;B)Ljava/lang/Object;"
  )
  Object read(ByteReader buffer);

  @Obfuscation.MemberAlias("at")
  @Obfuscation.Descriptor(
    descriptor = "(Ljava/lang/Object;Luj;B)V"
  )
  void write(Object value, ByteReader buffer);
}
