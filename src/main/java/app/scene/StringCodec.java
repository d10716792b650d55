/*
 * Codec for string values: write stores the value with ByteReader.writeString and read returns
 * readString, so a written value reads back in the same form.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("ta")
public final class StringCodec implements Codec {

    @HashAnnotation(intValue = -328242465)
    @MemberAlias("ox")
    public static int opcode;

    @MemberAlias("at")
    @Descriptor(descriptor = "(Ljava/lang/Object;Luj;B)V")
    @Override
    public final void write(Object value, ByteReader buffer) {
        // A value that is not a String fails this cast with ClassCastException.
        buffer.writeString((String) value);
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "(Luj;B)Ljava/lang/Object;")
    @Override
    public final Object read(ByteReader reader) {
        return reader.readString();
    }
}
