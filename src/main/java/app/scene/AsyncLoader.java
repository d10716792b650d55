/*
 * Reads a packed record id, loads that record from one archive and finishes decoding it on a
 * background thread. The constructor reads a three-byte header and fetches a linked file from a
 * second archive into a FrameSource. It then hands the rest of the reader to a DecodeTask on the
 * shared static executor and keeps the returned Future in loadTask. The static setBuildInfo is
 * separate: it only copies three strings into SortSettings.
 */
package app.scene;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

@mapping.MemberAlias("fo")
public final class AsyncLoader extends LinkNode {
    @mapping.MemberAlias("ac")
    public static ThreadPoolExecutor executor;
    /**
     * Set when a channel of the special type was read: those drive the faces' alpha (as type-5
     * groups do in frames), so a model posed by this skeleton gets its own alpha array.
     */
    @mapping.MemberAlias("au")
    public boolean ready;
    @mapping.MemberAlias("ah")
    @mapping.Descriptor(
            descriptor = "[[Lfm;"
    )
    public Curve[][] baseTiles = null;
    @mapping.MemberAlias("ar")
    @mapping.Descriptor(
            descriptor = "[[Lfm;"
    )
    public Curve[][] overlayTiles = null;
    @mapping.HashAnnotation(
            intValue = 808756239
    )
    @mapping.MemberAlias("ab")
    public int state = 0;
    @mapping.MemberAlias("ao")
    @mapping.Descriptor(
            descriptor = "Lkd;"
    )
    public FrameSource source;
    @mapping.MemberAlias("az")
    public ArrayList pending;
    @mapping.MemberAlias("al")
    public Future loadTask;

    /** Format version read from the header. */
    public int version;


    @mapping.Descriptor(
            descriptor = "(Lol;Lol;IZ)V"
    )
    public AsyncLoader(Archive archive, Archive frameArchive, int id) {
        // The packed id holds the group in its high 16 bits and the file in its low 16, so
        // 0x00030005 gives group 3, file 5.
        int group = id >> 16 & '\uffff';
        int file = id & '\uffff';
        byte[] data = archive.getFile(group, file, null);
        ByteReader reader = new ByteReader(data);
        // Header: one unsigned byte count, then an unsigned short that names the group to use in
        // frameArchive; id is reused for that group, so the packed value is not kept.
        int count = reader.readUnsignedByte();
        id = reader.readUnsignedShort();
        // Only file 0 of that group is taken.
        byte[] frameData = frameArchive.getFile(id, 0);
        this.source = new FrameSource(id, frameData);
        this.pending = new ArrayList();
        // executor must be assigned before any instance is built. source and pending are set
        // before the submit, so the task, which receives this, finds them assigned, and the reader
        // it gets is already past the three header bytes.
        this.loadTask = executor.submit(new DecodeTask(this, reader, count));
    }

    @mapping.MemberAlias("am")
    @mapping.Descriptor(
            descriptor = "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"
    )
    public static void setBuildInfo(String version, String plugines2, String updateCount) {
        SortSettings.messageLine1 = version;
        SortSettings.messageLine2 = plugines2;
        SortSettings.messageLine3 = updateCount;
    }
}
