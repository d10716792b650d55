/*
 * An abstract source whose subclasses return their whole content as one byte array.
 */
package app.scene;

/** Something that hands out its bytes (ByteBufferSource wraps a ByteBuffer). */
public abstract class DataSource {

    public DataSource() {
    }

    public abstract byte[] getBytes();
}
