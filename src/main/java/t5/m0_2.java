/*
 * The message shows the code in decimal, e.g. 10 gives "fatal alert: 10", and the cause is kept
 * for getCause.
 */
package t5;

import java.io.IOException;

/**
 * A fatal alert of a secure connection: the alert code to send to the peer and its cause.
 */
public class m0_2 extends IOException {

    public final short alertDescription;

    public m0_2(short alertDescription, Throwable cause) {
        super("fatal alert: " + alertDescription, cause);
        this.alertDescription = alertDescription;
    }
}
