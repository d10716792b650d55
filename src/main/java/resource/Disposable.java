/*
 * A single-method interface, so a lambda can implement it.
 */
package resource;

/**
 * Something holding resources that dispose releases.
 */
public interface Disposable {

    void dispose();
}
