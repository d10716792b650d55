/*
 * Checked, unlike DataSizeException, so callers of createInverse must catch or declare it.
 */
package geom;

/**
 * Thrown when a transform that has no inverse is asked for one.
 */
public class NoninvertibleException extends Exception {

    public NoninvertibleException(String message) {
        super(message);
    }
}
