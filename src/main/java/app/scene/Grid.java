/*
 * Two 32 by 32 integer tables and two equal-sized integer buffers with a matching index mask and
 * head and tail positions. Two static helpers live on the same class: one blocks the calling
 * thread on a shared signal lock, and the other follows a chain of widgets through their alignment
 * ids.
 */
package app.scene;

@Obfuscation.MemberAlias("ig")
public final class Grid {

    @Obfuscation.HashAnnotation(intValue = -793547525)
    @Obfuscation.MemberAlias("ar")
    public int head;
    @Obfuscation.HashAnnotation(intValue = -354000603)
    @Obfuscation.MemberAlias("ao")
    public int tail;

    @Obfuscation.MemberAlias("at")
    public final int[][] table = new int[32][32];
    @Obfuscation.MemberAlias("ah")
    public final int[][] tableCopy = new int[32][32];

    @Obfuscation.MemberAlias("ab")
    public final int[] buffer;
    @Obfuscation.MemberAlias("au")
    public final int[] buffer2;

    @Obfuscation.HashAnnotation(intValue = 2049771567)
    @Obfuscation.MemberAlias("aa")
    public final int mask;

    public Grid() {
        // The buffer length is the power of two that nextPowerOfTwo returns for 256, and mask is
        // that length minus 1; if the length is 256, then mask is 255 and index & mask keeps any
        // index within 0..255.
        int size = HashUtil.nextPowerOfTwo(256);

        this.buffer = new int[size];
        this.buffer2 = new int[size];
        this.mask = size - 1;
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public static void awaitSignal() {
        synchronized (SignalState.lock) {
            // Only a nonzero state causes a wait: the state is set to 1 and a request is flagged,
            // then wait releases the lock until another thread notifies it. An interrupt ends the
            // wait silently.
            if (SignalState.state != 0) {
                SignalState.state = 1;
                SignalState.requested = true;

                try {
                    SignalState.lock.wait();
                } catch (InterruptedException ignored) {
                }
            }

        }
    }

    @Obfuscation.MemberAlias("nm")
    @Obfuscation.Descriptor(descriptor = "(Lnn;I)Lnn;")
    public static Widget2 followChain(Widget2 widget2) {
        // Bits 17 to 19 of the render depth give the number of hops, 0 to 7; for example, a depth
        // value with bits 0x60000 set yields 3 hops, and 0 hops returns null rather than the
        // starting widget.
        int depth = SizeTables.getRenderDepth(widget2) >> 17 & 7;
        if (depth == 0) {
            return null;
        }

        for (int i = 0; i < depth; i++) {
            // Each hop loads the widget whose id is the current widget's alignment, and a missing
            // link at any hop ends the walk with null.
            widget2 = Interfaces.loader.getWidget(widget2.alignment);
            if (widget2 == null) {
                return null;
            }
        }
        return widget2;
    }

    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "(B)I")
    public final int getWidth() {
        // Returns the length of the first row of table, which is 32 because the final table is
        // created as 32 by 32.
        return table[0].length;
    }
}
