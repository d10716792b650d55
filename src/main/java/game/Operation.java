/*
 * Abstract operation that is applied to an ObjectDef or executed from a ByteReader. readOps
 * decodes a keyed LinkList from a byte stream.
 */
package game;

import app.scene.ByteReader;
import app.scene.LinkList;

@Obfuscation.MemberAlias("fl")
public abstract class Operation extends app.scene.CacheNode {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;Ltz;I)Ltz;")
    public static final LinkList readOps(ByteReader reader, LinkList table) {
        // The count is one unsigned byte, so 0-255. A new table sized by nextPowerOfTwo(count) is
        // made only when the caller passes null; otherwise entries go into the given table.
        int size = reader.readUnsignedByte();
        if (table == null) {
            int capacity = app.scene.HashUtil.nextPowerOfTwo(size);
            table = new LinkList(capacity);
        }

        for (int i = 0; i < size; ++i) {
            int vw = reader.readUnsignedByte();
            // A flag of 1 means a string key, and any other value a smart int key. The 3-byte
            // value is read before the key.
            boolean isObject = vw == 1;
            int ps = reader.readMedium();
            table.put(isObject ? new app.scene.ObjectNode(reader.readString()) : new app.scene.IntNode(reader.readSmart()), ps);
        }

        return table;
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Lfc;I)V")
    public abstract void apply(app.scene.ObjectDef object);

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
    public abstract void execute(ByteReader reader);
}
