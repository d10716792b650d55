/*
 * Writes and reads an Integer through ByteReader's int methods; write unboxes, so a null or
 * non-Integer value throws.
 */
package app.scene;

/** Codec for Integer values: four bytes, big-endian. */
public final class IntegerCodec implements Codec {

    public IntegerCodec() {
    }

    @Override
    public final void write(Object value, ByteReader buffer) {
        buffer.writeInt((Integer) value);
    }

    @Override
    public final Object read(ByteReader reader) {
        return reader.readInt();
    }
}
