/*
 * Holds one URL fetch whose status and data are volatile, so a thread that fills them publishes
 * its writes to whoever polls isReady without any locking. The class also carries unrelated shared
 * statics and a static pass that lays out one level of a widget tree.
 */
package app.scene;

import java.net.URL;

/**
 * A URL fetch request queued on a {@link TileDecorator}: status 0 while pending, 1 with the
 * reply in data, negative on failure. Also holds the selected-target flags and some shared
 * sprites.
 */
@Obfuscation.MemberAlias("ea")
public final class HitMarkerSprites {

	/** Target flags of the selected spell or item. */
	public static int selectedFlags;

	public static Sprite[] frames;

	/** Cleared on reset. */
	public static Object sprites;

	public final URL url;

	public volatile int status;

	public volatile byte[] data;

	public HitMarkerSprites(URL url) {
		this.url = url;
	}

	/** True once the fetch has ended, whether or not it succeeded. */
	public final boolean isReady() {
		// Any nonzero status ends the wait, so a caller must still check for 1 before reading
		// data.
		return this.status != 0;
	}

	/** Lays out and redraws a widget layer. */
	public static void redrawLayer(Widget2[] widgets, int parentId, int width, int height, boolean force) {
		// Each component whose parent is parentId is sized from its size modes and placed by its
		// position modes within the parent's width and height, and a container lays out its own
		// children in turn.
		for (int i = 0; i < widgets.length; ++i) {
			Widget2 widget = widgets[i];
			// Only components whose alignment equals parentId belong to this level; null slots are
			// skipped.
			if (widget != null && widget.alignment == parentId) {
				SceneEntity.positionWidget(widget, width, height, force);
				ScreenLayout.computeLayout(widget, width, height);
				if (widget.type == 0) {
					WidgetLayer.redrawLayer(widgets, widget, force);
				}
			}
		}
	}
}
