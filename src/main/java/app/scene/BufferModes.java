/*
 * Keeps a single static BufferMode reference shared across the code.
 */
package app.scene;

/** See BufferMode. */
public final class BufferModes {

    public static BufferMode standard;
}
