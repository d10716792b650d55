/*
 * Holds an immutable record of one decoded channel: its loader, curve, channel type, component and
 * slot, all fixed when built.
 */
package app.scene;

/** One decoded animation channel: its curve, what it drives, and the slot it drives. */
public final class ChannelEntry {
   public final AsyncLoader loader;
   public final Curve curve;
   public final ChannelType type;
   public final ChannelComponent component;
   public final int slot;

   public ChannelEntry(AsyncLoader loader, Curve curve, ChannelType type, ChannelComponent component, int slot) {
      this.loader = loader;
      this.curve = curve;
      this.type = type;
      this.component = component;
      this.slot = slot;
   }
}
