/*
 * Lets request code read a body as raw bytes, whatever produces it.
 */
package app.scene;

import java.io.UnsupportedEncodingException;

/** A request body source: its bytes as sent. */
public interface ParamSource {

	byte[] getBytes2() throws UnsupportedEncodingException;
}
