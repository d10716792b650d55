/*
 * Loads the saved settings from preference file "2" into a map and writes them back. The
 * constructor decodes each setting definition in config group 19 to learn which keys are
 * persisted, then reads the file and keeps only entries for those keys. putSetting marks the store
 * as needing a save when a persisted key changes. writeToFileIfDelayExpired then calls writeToFile
 * at most once per minute. Legacy strings live in a separate array that the file never fills.
 */
package app.scene;

import java.io.EOFException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ObfuscatedName("em")
public final class PropertyStore {

	@ObfuscatedName("jw")
	public static int[][] keyTable;

	@ObfuscatedName("lf")
	@ObfuscatedGetter(
		intValue = -1204156157
	)
	public static int storeCount;

	@ObfuscatedName("aa")
	@ObfuscatedSignature(
		descriptor = "J"
	)
	@Export("lastSaveTime")
	public long lastSaveTime;

	@ObfuscatedName("au")
	@ObfuscatedSignature(
		descriptor = "Z"
	)
	@Export("writeFile")
	public boolean writeFile;

	@ObfuscatedName("ao")
	@ObfuscatedSignature(
		descriptor = "Ljava/util/HashMap;"
	)
	@Export("settings")
	public HashMap settings;

	@ObfuscatedName("ar")
	@ObfuscatedSignature(
		descriptor = "[Z"
	)
	@Export("enabled")
	public boolean[] enabled;

	@Deprecated
	@ObfuscatedName("ab")
	@ObfuscatedSignature(
		descriptor = "[Ljava/lang/String;"
	)
	@Export("strings")
	public String[] strings;

	public PropertyStore() {
		this.writeFile = false;
		// The size of group 19 sets the number of keys that can be persisted; enabled is indexed
		// by key id.
		int settingCount = Settings.configArchive.getFileCount(19);
		this.settings = new HashMap();
		this.enabled = new boolean[settingCount];

		for (int id = 0; id < settingCount; ++id) {
			// Decoded definitions are shared through rasterCache keyed by id, so each id is
			// decoded only once across instances.
			ByteBufferWrapper definition = (ByteBufferWrapper)ByteBufferWrapper.rasterCache.get((long)id);
			if (definition == null) {
				byte[] data = Bytes.archive.getFile(19, id, (int[])null);
				definition = new ByteBufferWrapper();
				if (data != null) {
					ByteReader definitionBuffer = new ByteReader(data);

					while (true) {
						// Opcode 0 ends the definition. All other opcodes take no data bytes, and
						// only opcode 2 has an effect.
						int opcode = definitionBuffer.readUnsignedByte();
						if (opcode == 0) {
							break;
						}

						// Opcode 2 marks the setting as persisted
						if (opcode == 2) {
							definition.dirty = true;
						}
					}
				}

				ByteBufferWrapper.rasterCache.put(definition, (long)id);
			}

			this.enabled[id] = definition.dirty;
		}

		// The legacy strings array gets one slot per file in group 15, or none when that group
		// lists no file ids.
		this.strings = new String[(Settings.configArchive.getFileIds(15) != null ? 1 : 0) != 0 ? Settings.configArchive.getFileCount(15) : 0];
		CacheFile file = Curve.openPreferenceFile("2", ShadeUtil.type.root, false);

		try {
			int length = (int)file.length();
			byte[] bytes = new byte[length];

			int read;
			// A single read may return fewer bytes than asked, so reading continues until the
			// whole length is in; -1 before that throws and abandons loading.
			for (int offset = 0; offset < length; offset += read) {
				read = file.read(bytes, offset, length - offset);
				if (read == -1) {
					throw new EOFException();
				}
			}

			ByteReader buffer = new ByteReader(bytes);
			if (buffer.data.length - buffer.position >= 1) {
				int version = buffer.readUnsignedByte();
				// Only versions 0 to 2 are parsed. An empty file or another version falls through
				// with no settings, and the finally block closes the file.
				if (version >= 0 && version <= 2) {
					int count;
					int i;
					int key;
					int value;
					if (version >= 2) {
						count = buffer.readUnsignedShort();

						for (i = 0; i < count; ++i) {
							key = buffer.readUnsignedShort();
							value = buffer.readUnsignedByte();
							ValueType type = (ValueType)ArrayUtils.lookup(ValueType.values(), value);
							// The value is decoded before the key is checked, so entries for
							// unknown or non-persisted keys still consume their bytes and keep the
							// buffer aligned.
							Object decoded = type.decode(buffer);
							if (key >= 0 && key < this.enabled.length && this.enabled[key]) {
								this.settings.put(key, decoded);
							}
						}
					} else {
						// Versions 0 and 1 store each value as a plain 4-byte int with no type
						// tag.
						count = buffer.readUnsignedShort();
						i = 0;

						while (i < count) {
							key = buffer.readUnsignedShort();
							value = buffer.readInt();
							if (key >= 0 && key < this.enabled.length && this.enabled[key]) {
								this.settings.put(key, value);
							}

							++i;
						}

						// Legacy string entries are read and skipped
						int stringCount = buffer.readUnsignedShort();

						for (int j = 0; j < stringCount; ++j) {
							buffer.readUnsignedShort();
							buffer.readString();
						}
					}

					try {
						file.close(false);
					} catch (Exception ignored) {
					}

					// This path closes the file here and again in finally; the second close finds
					// the handle already null and does nothing.
					this.writeFile = false;
					return;
				}
			}
		} catch (Exception e) {
			// Any decoding failure keeps whatever entries were loaded before it.
			return;
		} finally {
			try {
				file.close(false);
			} catch (Exception ignored) {
			}

		}

	}

	@ObfuscatedName("al")
	@ObfuscatedSignature(
		descriptor = "(I)V"
	)
	@Export("writeToFile")
	public final void writeToFile() {
		CacheFile file = Curve.openPreferenceFile("2", ShadeUtil.type.root, true);

		try {
			// Version byte and entry count
			int size = 3;
			int count = 0;
			Iterator iterator = this.settings.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				int key = (Integer)entry.getKey();
				if (this.enabled[key]) {
					Object value = entry.getValue();
					// Key and type tag
					size += 3;
					if (value instanceof Integer) {
						size += 4;
					} else if (value instanceof String) {
						// String values add their encoded length as measured by
						// EncodeStream.measure; values of any other type add nothing to the size.
						size += EncodeStream.measure((String)value);
					}

					++count;
				}
			}

			ByteReader buffer = new ByteReader(size);
			// Files are always written as version 2, with typed entries, whatever version was
			// read.
			buffer.writeByte(2);
			buffer.writeShort(count);
			Iterator entries = this.settings.entrySet().iterator();

			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry)entries.next();
				int key = (Integer)entry.getKey();
				if (this.enabled[key]) {
					buffer.writeShort(key);
					Object value = entry.getValue();
					ValueType type = ValueType.forClass(value.getClass());
					buffer.writeByte(type.tag);
					type.codec.write(value, buffer);
				}
			}

			file.write(buffer.data, 0, buffer.position);
		} catch (Exception e) {
		} finally {
			try {
				file.close(false);
			} catch (Exception ignored) {
			}

		}

		// The flag is cleared and the save time recorded even if the write threw, so a failed save
		// is not retried until another change sets writeFile again.
		this.writeFile = false;
		this.lastSaveTime = ActorModel.monotonicTimeMillis();
	}

	@ObfuscatedName("ah")
	@ObfuscatedSignature(
		descriptor = "(II)I"
	)
	@Export("getIntSetting")
	public final int getIntSetting(int key) {
		Object value = this.settings.get(key);
		// A missing key, or a key holding a String, gives -1.
		return value instanceof Integer ? (Integer)value : -1;
	}

	@ObfuscatedName("ao")
	@ObfuscatedSignature(
		descriptor = "(IB)Ljava/lang/String;"
	)
	@Export("getStringSetting")
	public final String getStringSetting(int key) {
		Object value = this.settings.get(key);
		return value instanceof String ? (String)value : "";
	}

	@Deprecated
	@ObfuscatedName("au")
	@ObfuscatedSignature(
		descriptor = "(IB)Ljava/lang/String;"
	)
	@Export("getStringSettingLegacy")
	public final String getStringSettingLegacy(int index) {
		return this.strings[index];
	}

	@ObfuscatedName("at")
	@ObfuscatedSignature(
		descriptor = "(III)V"
	)
	@Export("putSetting")
	public final void putSetting(int key, int value) {
		this.settings.put(key, value);
		// Values are stored for any key, but only a persisted key triggers a save; other keys stay
		// in memory only.
		if (this.enabled[key]) {
			this.writeFile = true;
		}

	}

	@ObfuscatedName("ar")
	@ObfuscatedSignature(
		descriptor = "(ILjava/lang/String;B)V"
	)
	@Export("putSettingString")
	public final void putSettingString(int key, String value) {
		// Unlike putSetting, this does not set writeFile, so the string is saved only when some
		// other change triggers a write.
		this.settings.put(key, value);
	}

	@Deprecated
	@ObfuscatedName("ab")
	@ObfuscatedSignature(
		descriptor = "(ILjava/lang/String;I)V"
	)
	@Export("putSetttingStringLegacy")
	public final void putSetttingStringLegacy(int index, String value) {
		this.strings[index] = value;
	}

	@ObfuscatedName("ap")
	@ObfuscatedSignature(
		descriptor = "(I)V"
	)
	@Export("writeToFileIfDelayExpired")
	public final void writeToFileIfDelayExpired() {
		// Example: last saved at 10000 ms with the clock at 75000 ms, 10000 < 15000, so the save
		// runs. At 65000 ms it would wait.
		if (this.writeFile && this.lastSaveTime < ActorModel.monotonicTimeMillis() - 60000L) {
			this.writeToFile();
		}
	}
}
