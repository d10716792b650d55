package app.scene;

/**
 * Whether a text-entry widget has the keyboard focus (Bootstrap.focusState): KeyHandler queues the
 * widget's focus script when it changes and then sets it.
 */
public final class FocusState {

	public boolean focused;

	public void setFocused(boolean focused) {
		this.focused = focused;
	}
}
