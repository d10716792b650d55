/*
 * Builds one FrameDecoder per file of an archive group and loads world-select glyph records. Files
 * whose first two bytes match share a single FrameSource. Each FrameSource is loaded once from the
 * second archive and kept in a circular list local to the constructor. The static helpers restore
 * a remembered username and decode glyphs, caching every decoded glyph.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("ko")
public final class ArchiveSpriteLoader extends LinkNode {

    @MemberAlias("at")
    @Descriptor(descriptor = "[Lkr;")
    public FrameDecoder[] entries;

    /**
     * entries is sized by the file count but indexed by file id, so every id in the group must be
     * below that count.
     */
    @Descriptor(descriptor = "(Lol;Lol;IZ)V")
    public ArchiveSpriteLoader(Archive source, Archive textArchive, int group) {
        CacheNode cache = new CacheNode();
        cache.next = cache;
        cache.previous = cache;

        this.entries = new FrameDecoder[source.getFileCount(group)];
        int[] ids = source.getFileIds(group);

        for (int idx = 0; idx < ids.length; ++idx) {
            int id = ids[idx];
            FrameSource frame = null;
            byte[] pristine = source.getFile(group, id, null);
            // The first two bytes, big-endian, form the shared key. For example, bytes 0x01 0x2C
            // give 300.
            int key = (pristine[0] & 0xFF) << 8 | pristine[1] & 0xFF;

            CacheNode candidate = cache.next;
            CacheNode node;
            // The list is circular around the sentinel cache, and reaching the sentinel again ends
            // the scan. node is read one step ahead of candidate.
            if (candidate == cache) {
                candidate = null;
                node = null;
            } else {
                node = candidate.next;
            }

            CacheNode curr;
            for (curr = candidate; curr != null; curr = candidate) {
                FrameSource entry = (FrameSource) candidate;
                if (key == entry.key) {
                    frame = entry;
                    break;
                }

                CacheNode next;
                if (node == cache) {
                    next = null;
                    node = null;
                } else {
                    next = node.next;
                }
                candidate = node;
                node = next;
            }

            // On a miss, file 0 of group key is loaded and linked just before the sentinel, at the
            // tail.
            if (frame == null) {
                byte[] bytes = textArchive.getFile(key, 0);
                frame = new FrameSource(key, bytes);
                if (frame.previous != null) {
                    frame.unlink();
                }

                frame.previous = cache.previous;
                frame.next = cache;
                frame.previous.next = frame;
                frame.next.previous = frame;
            }

            this.entries[ids[idx]] = new FrameDecoder(pristine, frame);
        }
    }

    /**
     * Acts only when no username is set yet. usernameLoaded records whether a remembered one was
     * copied in. An existing username leaves the flag untouched.
     */
    @MemberAlias("ao")
    @Descriptor(descriptor = "(B)V")
    public static void loadUsername() {
        if (LoginFields.username == null || LoginFields.username.length() <= 0) {
            String username = Mixer.settings.rememberedUsername;
            if (username != null) {
                LoginFields.username = username;
                ClientState2.usernameLoaded = true;
            } else {
                ClientState2.usernameLoaded = false;
            }
        }
    }

    /**
     * Decodes file glyphCode of group 11 as an opcode stream ending at 0. Opcode 1 reads a status
     * char, 2 an int of flags, 4 hides the glyph and 5 reads a label. Any other opcode reads
     * nothing. Missing data still yields a default glyph, which is cached.
     */
    @MemberAlias("ah")
    @Descriptor(descriptor = "(II)Lhr;")
    public static WorldSelect loadGlyph(int glyphCode) {
        WorldSelect cached = (WorldSelect) WorldSelect.cache.get(glyphCode);
        if (cached != null) {
            return cached;
        } else {
            byte[] data = WorldSelect.selectCache.getFile(11, glyphCode, null);
            WorldSelect glyph = new WorldSelect();
            if (data != null) {
                ByteReader stream = new ByteReader(data);

                while (true) {
                    int opcode = stream.readUnsignedByte();
                    if (opcode == 0) {
                        break;
                    }

                    if (opcode == 1) {
                        int code = stream.readByte() & 255;
                        if (code == 0) {
                            throw new IllegalArgumentException(androidx.activity.result.a_2.b("")
                                    .append(Integer.toString(code, 16)).toString());
                        }

                        // Bytes 128 to 159 are mapped through CharsetTable.extendedChars. A zero
                        // entry becomes 63, '?'.
                        if (code >= 128 && code < 160) {
                            char[] cs = CharsetTable.extendedChars;
                            code = cs[code - 128];
                            if (code == 0) {
                                code = 63;
                            }
                        }

                        glyph.statusChar = (char) code;
                    } else if (opcode == 2) {
                        glyph.flags = stream.readInt();
                    } else if (opcode == 4) {
                        glyph.visible = false;
                    } else if (opcode == 5) {
                        glyph.label = stream.readString();
                    }
                }
            }

            WorldSelect.cache.put(glyph, glyphCode);
            return glyph;
        }
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "(IB)Z")
    public final boolean isEntryReady(int i) {
        return this.entries[i].hasLoop;
    }
}
