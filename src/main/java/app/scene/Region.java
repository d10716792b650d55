/*
 * Stores four int bounds that the constructor sets once, and separately offers a static loader for
 * ModelTemplate objects keyed by id. The loader first checks ModelTemplate.pool. On a miss it
 * reads file (ident, 0) from GameArchives.scripts, decodes it with
 * ClientConstants.decodeDefinition and pools the result.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("dv")
public final class Region extends CacheNode {
    @HashAnnotation(intValue = 1554126669)
    @MemberAlias("at")
    public int left;

    @HashAnnotation(intValue = 382633399)
    @MemberAlias("ah")
    public int top;

    @HashAnnotation(intValue = -799727255)
    @MemberAlias("ar")
    public int right;

    @HashAnnotation(intValue = 2048455369)
    @MemberAlias("ao")
    public int bottom;

    @MemberAlias("at")
    @Descriptor(descriptor = "(II)Ldt;")
    public static ModelTemplate loadById(int ident) {
        // cached instance first, otherwise decode from the archive and cache it
        ModelTemplate tex = (ModelTemplate) ModelTemplate.pool.get((long) ident);

        if (tex != null) {
            return tex;
        }

        byte[] textureBytes = GameArchives.scripts.getFile(ident, 0, null);
        // A missing file returns null and caches nothing, so a later call tries the archive again.
        if (textureBytes == null) {
            return null;
        }

        tex = ClientConstants.decodeDefinition(textureBytes);
        // Keying the pool with the same long id used for the lookup lets the next call for this id
        // return early.
        ModelTemplate.pool.put(tex, (long) ident);

        return tex;
    }

    public Region(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
