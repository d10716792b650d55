package app.scene;

/**
 * The software triangle renderer without a depth buffer: Rasterizer's default renderer (the
 * alternate one, TriangleRasterizer, keeps a depth buffer). It fills flat, Gouraud-shaded and
 * textured triangles and lines into the active raster.
 */
public final class SoftRenderer extends Renderer {

    public SoftRenderer(StreamState target) {
        super(target);
    }

    @Override
    public void drawTexturedTriangle(int xA, int yA, int xB, int yB, int xC, int yC, float textCoordA, float textCoordB, float textCoordC, int texture, int shadeA, int shadeB, int shadeC, int depthA, int depthB, int depthC, int hslA, int hslB, int hslC, int fogA, int fogB, int fogC) {
        throw new UnsupportedOperationException("TODO scene");
    }

    @Override
    public void drawTexturedTriangleAffine(int xA, int yA, int xB, int yB, int xC, int yC, float textCoordA, float textCoordB, float textCoordC, int texture, int shadeA, int shadeB, int shadeC, int depthA, int depthB, int depthC, int hslA, int hslB, int hslC, int fogA, int fogB, int fogC) {
        throw new UnsupportedOperationException("TODO scene");
    }

    @Override
    public void drawLine(int xA, int yA, int xB, int yB, int textCoordA, int textCoordB, float scale, float offsetX, float offsetY, int texture, int shade, int depth) {
        throw new UnsupportedOperationException("TODO scene");
    }

    @Override
    public void drawFlatTriangle(int x, int y, int textCoordA, int textCoordB, int shade, int depth, float scale, float offsetX, float offsetY, int texture) {
        throw new UnsupportedOperationException("TODO scene");
    }
}
