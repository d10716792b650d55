/*
 * Reads integer settings through a ConfigStore built around a TypedValueReader, checking the
 * store's cache before falling back to a default chosen by the key's declared type.
 */
package app.scene;

import java.util.HashMap;

@Obfuscation.MemberAlias("rx")
public final class ConfigReader {

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "Lty;")
   public final ConfigStore store;

   @Obfuscation.Descriptor(descriptor = "(Lrt;)V")
   public ConfigReader(TypedValueReader reader) {
      this.store = new ConfigStore(reader);
   }

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(II)I")
   public final int getInt(int key) {
      // The cache map may be null; the lookup then goes straight to the type-based fallback.
      HashMap<Integer, KeyedValue> cache = this.store.cache;
      if (cache != null) {
         KeyedValue cachedValue = cache.get(key);
         if (cachedValue != null) {
            return (Integer)cachedValue.value;
         }
      }

      Object defaultValue = null;
      // The fallback depends only on the type the reader declares for the key, not on any stored
      // value; a key declared INTEGER yields 0.
      ConfigHolder entry = ((TypedValueReader)this.store.reader).getEntryType(key);
      if (entry != null && entry.holder != null) {
         if (entry.holder == ValueType.INTEGER) {
            defaultValue = 0;
         } else if (entry.holder == ValueType.LONG) {
            defaultValue = -1L;
         } else if (entry.holder == ValueType.STRING) {
            defaultValue = "";
         }
      }

      return (Integer)defaultValue;
   }
}
