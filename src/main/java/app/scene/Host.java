/*
 * A single static holder for the server host name; null until assigned.
 */
package app.scene;

/** The game server's host name (launch param 11). */
public final class Host {
   public static String address;
}
