/*
 * Writes and reads a value as a single long through ByteReader; the write side unboxes the given
 * Object as a Long.
 */
package app.scene;

@Obfuscation.MemberAlias("td")
public final class LongCodec implements Codec {

   @Override
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(Ljava/lang/Object;Luj;B)V")
   public final void write(Object value, ByteReader buffer) {
      buffer.writeLong((Long)value);
   }

   @Override
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(descriptor = "(Luj;B)Ljava/lang/Object;")
   public final Object read(ByteReader buffer) {
      return buffer.readLong();
   }
}
