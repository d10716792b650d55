/*
 * Holds a URL image until it is decoded: construction starts a new fetch or adopts a running one,
 * and sprite is left for later code to fill.
 */
package app.scene;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A sprite fetched from a URL for a widget (Widget2.resolveSprite): the fetch request (source)
 * until its bytes are decoded, then the decoded sprite.
 */
public final class UrlSprite {

    /**
     * Null until the fetched bytes are decoded.
     */
    public Sprite sprite;
    public HitMarkerSprites source;

    /** Starts fetching url with the fetcher; a malformed url leaves no source (no sprite). */
    public UrlSprite(String url, TileDecorator fetcher) {
        try {
            // The URL is only parsed here; the fetch itself runs later on the fetcher's thread.
            this.source = fetcher.load(new URL(url));
        } catch (MalformedURLException e) {
            // With a null source nothing was queued, so this sprite never loads.
            this.source = null;
        }
    }

    /** Wraps a fetch that is already running. */
    public UrlSprite(HitMarkerSprites source) {
        this.source = source;
    }
}
