/*
 * An immutable three-coordinate integer point, alongside a static helper that takes matrices from
 * a shared pool.
 */
package app.scene;

@Obfuscation.MemberAlias("js")
public final class PooledPoint {
    @Obfuscation.HashAnnotation(intValue = -1757511385)
    @Obfuscation.MemberAlias("at")
    public final int x;
    @Obfuscation.HashAnnotation(intValue = -982756641)
    @Obfuscation.MemberAlias("ah")
    public final int y;
    @Obfuscation.HashAnnotation(intValue = 805230653)
    @Obfuscation.MemberAlias("ar")
    public final int z;

    public PooledPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(B)Lrz;")
    public static Matrix4 acquire() {
        // Takes a matrix from the pool under its lock. For example, with a count of 3 the count
        // drops to 2 and pool[2] is reset to identity and returned. A count of 0 gives a newly
        // constructed matrix instead.
        synchronized (Matrix4.pool) {
            if (ByteBufferSource.sequenceId == 0) {
                return new Matrix4();
            } else {
                Matrix4.pool[--ByteBufferSource.sequenceId].setIdentity();
                return Matrix4.pool[ByteBufferSource.sequenceId];
            }
        }
    }
}
