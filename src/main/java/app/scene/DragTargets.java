package app.scene;

/** Tests a component's flag word for "accepts dragged components". */
public final class DragTargets {

    public static boolean isDropTarget(int flags) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
