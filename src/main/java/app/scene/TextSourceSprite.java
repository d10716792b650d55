/*
 * Pairs one pending image fetch with the rectangle, relative to the component, that the image
 * fills.
 */
package app.scene;

/**
 * A sprite entry of a type-11 component's web content (TextSource.entries): the request that
 * fetches the image and its bounds as fractions of the component (left, top, width, height).
 * Each entry becomes a type-5 child.
 */
public final class TextSourceSprite {

    /**
     * The fetch request; its data holds the image bytes once its status is 1.
     */
    public HitMarkerSprites sprites;

    public float[] index;
}
