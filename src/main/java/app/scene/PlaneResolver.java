package app.scene;

/** Picks the highest level the scene draws: levels above the local player hidden by a roof are left out. */
public final class PlaneResolver {

    private PlaneResolver() {
    }

    public static int resolvePlane() {
        throw new UnsupportedOperationException("TODO scene");
    }
}
