package app.scene;

/** A world map section of type 2, one of the four WidgetHost kinds MapSection decodes. */
public final class RegionLayer implements WidgetHost {

	// TODO scene: no file shows this section type's byte layout or what its tile answers mean.
	public RegionLayer() {
	}

	@Override
	public void handleEvent(MapSection section) {
		throw new UnsupportedOperationException("TODO scene");
	}

	@Override
	public void readState(ByteReader byteReader) {
		throw new UnsupportedOperationException("TODO scene");
	}

	@Override
	public int[] getBounds(int typeId, int widgetId, int slot) {
		throw new UnsupportedOperationException("TODO scene");
	}

	@Override
	public PackedLocation getComponent(int localX, int localY) {
		throw new UnsupportedOperationException("TODO scene");
	}

	@Override
	public boolean isVisible(int componentId, int x) {
		throw new UnsupportedOperationException("TODO scene");
	}

	@Override
	public boolean isHovered(int key, int tileX, int tileY) {
		throw new UnsupportedOperationException("TODO scene");
	}
}
