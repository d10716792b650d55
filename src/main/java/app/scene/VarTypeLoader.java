/*
 * Loads ConfigHolder entries by id from one group of a parent Archive. Each entry is decoded on
 * first request and then kept in a cache. getEntryType and clearCache both lock that cache. The
 * base class size is the group's file count, or 0 when there is no parent.
 */
package app.scene;

import java.util.Iterator;

@MemberAlias("tl")
public final class VarTypeLoader extends TypedValueReader {

	@MemberAlias("ar")
	@Descriptor(descriptor = "Lls;")
	public final ObjectCache cache = new ObjectCache(64, 64);

	@MemberAlias("ah")
	@Descriptor(descriptor = "Lol;")
	public final Archive parent;

	@HashAnnotation(intValue = 686115117)
	@MemberAlias("ao")
	public final int archiveId;

	@Descriptor(descriptor = "(Lnt;ILof;Lol;)V")
	public VarTypeLoader(GameType gameType, int archiveId, RegionType regionType, Archive parent) {
		super(parent != null ? parent.getFileCount(archiveId) : 0);
		this.parent = parent;
		this.archiveId = archiveId;
	}

	@MemberAlias("at")
	@Descriptor(descriptor = "(IB)Lsj;")
	@Override
	public final ConfigHolder getEntryType(int id) {
		synchronized(this.cache) {
			ConfigHolder entry = (ConfigHolder)this.cache.get((long)id);
			if (entry == null) {
				entry = this.decodeVarType(id);
				// Every decoded id is stored with weight 1, including an empty entry for missing
				// bytes. A missing file is therefore not read again while it stays cached.
				this.cache.put(entry, (long)id, 1);
			}

			return entry;
		}
	}

	@MemberAlias("ay")
	@Descriptor(descriptor = "(IB)Lsg;")
	public final ConfigHolder decodeVarType(int id) {
		byte[] bytes = this.parent.getFile(this.archiveId, id, (int[])null);
		ConfigHolder entry = new ConfigHolder();
		if (bytes != null) {
			ByteReader reader = new ByteReader(bytes);

			while (true) {
				// Opcode 0 ends the entry. An opcode that maps to no key is skipped without
				// reading any operand.
				int opcode = reader.readUnsignedByte();
				if (opcode == 0) {
					return entry;
				}

				VarTypeEncodingKey key = (VarTypeEncodingKey)ArrayUtils.lookup(new VarTypeEncodingKey[]{VarTypeEncodingKey.KEY_0, VarTypeEncodingKey.KEY_1, VarTypeEncodingKey.KEY_2, VarTypeEncodingKey.KEY_3}, opcode);
				if (key != null) {
					switch(key.code) {
					// Code 0 reads one byte and looks it up as a ValueEncoding but keeps nothing.
					// Code 2 reads and drops a four-byte int. Only code 1 sets holder.
					case 0:
						ArrayUtils.lookup(new ValueEncoding[]{ValueEncoding.ENCODING_0, ValueEncoding.ENCODING_1, ValueEncoding.ENCODING_2, ValueEncoding.ENCODING_3}, reader.readUnsignedByte());
						break;
					case 1:
						int typeId = reader.readUnsignedByte();
						entry.holder = ContentTypes.typeOf(typeId);
						// An unknown type id aborts the whole decode.
						if (entry.holder == null) {
							throw new IllegalStateException("Unknown ScriptVarType ID in VarType.decode: " + typeId);
						}
						break;
					case 2:
						reader.readInt();
						break;
					default:
						throw new IllegalStateException("Unrecognised VarTypeEncodingKey - " + key);
					}
				}
			}
		} else {
			return entry;
		}
	}

	@MemberAlias("ak")
	@Descriptor(descriptor = "(I)V")
	public final void clearCache() {
		synchronized(this.cache) {
			this.cache.table.clear();
			this.cache.freeList.clear();
			// Restoring remainingSpace to capacity lets the emptied cache accept a full load
			// again.
			this.cache.remainingSpace = this.cache.capacity;
		}
	}

	@Override
	public final Iterator iterator() {
		return new NodeIterator2(this);
	}
}
