/*
 * Holds one static boolean flag, false until something sets it.
 */
package app.scene;

/** Raised by StackTraces.resetRuntime while it closes interface sessions. */
public final class Canvas {

    public static boolean isInLogicThread;
}
