/*
 * A one-method callback that receives a single int per event.
 */
package app.scene;

@MemberAlias("mf")
public interface TickListener {

	@MemberAlias("im")
	@Descriptor(descriptor = "(III)V")
	void onEvent(int value);
}
