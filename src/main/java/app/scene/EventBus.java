/*
 * Decodes one record from a ByteReader into slot, flags, value and text, and later copies those
 * into the ModelEntry at that slot of an EncodeStream's entries; read must run first, since slot
 * starts at -1.
 */
package app.scene;

import obfuscation.Descriptor;
import obfuscation.HashAnnotation;
import obfuscation.MemberAlias;

@MemberAlias("gw")
public final class EventBus extends Definition {

   @HashAnnotation(
      intValue = 1530451385
   )
   @MemberAlias("an")
   public static int totalRecords;
   @HashAnnotation(
      intValue = -104444073
   )
   @MemberAlias("at")
   public int slot = -1;
   @MemberAlias("ah")
   public byte flags;
   @HashAnnotation(
      intValue = -1205130575
   )
   @MemberAlias("ar")
   public int value;
   @MemberAlias("ao")
   public String text;

   @Descriptor(
      descriptor = "(Lgi;)V"
   )
   public EventBus() {
   }

   @MemberAlias("at")
   @Descriptor(
      descriptor = "(Ldo;B)V"
   )
   public static void applyBufferLimits(ComponentData data) {
      TaskWorker.drawSprite(data, 500000, 475000);
   }

   /** Queues the script event to run with the other queued events (ClientState2.eventQueue). */
   public static void enqueue(ComponentData data) {
      ClientState2.eventQueue.addLast(data);
   }

   /**
    * Field order is one skipped unsigned byte, slot (u16), flags (signed byte), value (u16), a
    * skipped u16, text, then a skipped unsigned byte; every field must be consumed so the reader
    * stays in step.
    */
   @Override
   @MemberAlias("at")
   @Descriptor(
      descriptor = "(Luj;I)V"
   )
   public final void read(ByteReader reader) {
      reader.readUnsignedByte();
      this.slot = reader.readUnsignedShort();
      this.flags = reader.readByte();
      this.value = reader.readUnsignedShort();
      reader.readUnsignedShort();
      this.text = reader.readString();
      reader.readUnsignedByte();
   }

   /**
    * Overwrites the entry's flag, id and model, wrapping text in a new Username; the entry at slot
    * must exist and be a ModelEntry.
    */
   @Override
   @MemberAlias("ah")
   @Descriptor(
      descriptor = "(Lgn;B)V"
   )
   public final void write(EncodeStream stream) {
      ModelEntry entry = (ModelEntry)stream.entries.get(this.slot);
      entry.flag = this.flags;
      entry.id = this.value;
      entry.model = new Username(this.text);
   }
}
