package app.scene;

/** Starts loading the regions around a chunk after a region change. */
public final class UniversalDecoder {

    private UniversalDecoder() {
    }

    public static void loadRegion(int chunkX, int chunkY, boolean rebuild) {
        throw new UnsupportedOperationException("TODO client");
    }
}
