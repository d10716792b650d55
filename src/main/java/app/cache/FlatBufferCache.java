/*
 * A class with no state of its own; its static field a stays null until assigned.
 */
package app.cache;

/**
 * The shared instance (a) that flat-buffer table readers use, created by the first of them.
 */
public class FlatBufferCache {

    public static FlatBufferCache a;

    public FlatBufferCache() {
    }
}
