/*
 * Each update wraps the owner's stateHolder items in a new ComponentData linked to the owner and
 * appends it to ClientState2.renderQueue; nothing is queued when the owner or its items are null.
 */
package app.scene;

@Obfuscation(alias = "ew")
public final class RenderJob implements Ticker {

	@Obfuscation(alias = "dm", descriptor = "Lup;")
	public static LoadContext pendingLoader;

	@Obfuscation(descriptor = "Lnn;")
	public final Widget2 owner;

	@Obfuscation(descriptor = "(Lnn;)V")
	public RenderJob(Widget2 owner) {
		this.owner = owner;
	}

	@Override
	@Obfuscation(alias = "at", descriptor = "(B)V")
	public final void update() {
		if (owner != null) {
			Object[] items = owner.stateHolder.items;
			if (items != null) {
				ComponentData item = new ComponentData();
				item.parentLink = owner;
				item.elements = items;
				boolean enabled = ClientFlags.enabled;
				ClientState2.renderQueue.addLast(item);
			}
		}
	}
}
