/*
 * Loads and saves the player's preferences as one small binary record through
 * Curve.openPreferenceFile, and does nothing when ScreenLayout.dataDir is null. load reads the
 * whole file into memory, checks its length and version, parses every field into locals and only
 * then assigns them, so any failure leaves the current values in place. save writes the same
 * layout from the fields. Both swallow I/O and runtime failures.
 */
package app.scene;

import java.io.IOException;

/**
 * The player's saved preferences (Mixer.settings): volumes, display mode, the remembered login
 * name and the display options. Setters elsewhere clamp the volumes (music 0..255, effects and
 * area sounds 0..127) and save the file after a change.
 */
public final class ClientPreferences {

	/** Music volume, 0..255. */
	public int level = 255;

	/** Sound effect volume, 0..127. */
	public int effectVolume = 127;

	/** Area (ambient) sound volume, 0..127. */
	public int areaVolume = 127;

	/** Display mode 1 (the raster capped at 765x503) or 2 (it fills the canvas; a new install starts so). */
	public int displayMode = 2;

	public String rememberedUsername;

	public boolean hideFps = true;

	public boolean alternateRenderer;

	/** Under the alternate camera, keep the current plane instead of forcing plane 3. */
	public boolean roofsHidden;

	/** Screen brightness, 0.5..1.0. */
	public double brightness = 0.8D;

	public ClientPreferences() {
	}

	/** Records the brightness just applied. */
	public void update(double brightness) {
		this.brightness = brightness;
	}

	/** Layout version of the preferences file. */
	public static final int VERSION = 1;

	/**
	 * Reads the preferences file (preferences.dat beside PropertyStore's preferences2.dat, opened by
	 * Curve.openPreferenceFile) into these fields. The layout is this class's own: version byte
	 * (1), music, effect and area volumes and the display mode (a byte each), a flag byte (1 hide
	 * fps, 2 alternate renderer, 4 roofs hidden, 8 a remembered name follows), the brightness in
	 * thousandths (int), then the remembered name (string) when flag 8 is set. A missing, short
	 * or other-version file leaves the fields as they are.
	 */
	public void load() {
		if (ScreenLayout.dataDir == null) {
			return;
		}
		try {
			CacheFile file = Curve.openPreferenceFile("", ShadeUtil.type.root, false);
			byte[] bytes;
			try {
				bytes = new byte[(int) file.length()];
				int offset = 0;
				// Keeps reading until the buffer is full or read returns -1; a file that ends
				// early leaves the remaining bytes zero.
				for (int read; offset < bytes.length && (read = file.read(bytes, offset, bytes.length - offset)) != -1; offset += read) {
				}
			} finally {
				// Closed in finally, so a failed read still releases the file.
				file.close(false);
			}
			ByteReader in = new ByteReader(bytes);
			// The fixed part is 10 bytes (version, three volumes, mode, flags and a 4-byte
			// brightness), so anything shorter is refused before parsing.
			if (bytes.length < 10 || in.readUnsignedByte() != VERSION) {
				return;
			}
			int level = in.readUnsignedByte();
			int effectVolume = in.readUnsignedByte();
			int areaVolume = in.readUnsignedByte();
			int displayMode = in.readUnsignedByte();
			int flags = in.readUnsignedByte();
			// Stored in thousandths: 800 reads back as 0.8.
			double brightness = in.readInt() / 1000.0D;
			String username = (flags & 8) != 0 ? in.readString() : null;
			this.level = level;
			this.effectVolume = effectVolume;
			this.areaVolume = areaVolume;
			this.displayMode = displayMode;
			this.hideFps = (flags & 1) != 0;
			this.alternateRenderer = (flags & 2) != 0;
			this.roofsHidden = (flags & 4) != 0;
			this.brightness = brightness;
			this.rememberedUsername = username;
		} catch (IOException | RuntimeException e) {
			// an unreadable or cut-off file keeps the defaults
		}
	}

	/** Writes these fields to the preferences file in the layout {@link #load} reads. */
	public void save() {
		if (ScreenLayout.dataDir == null) {
			return;
		}
		try {
			// Room for the 10 fixed bytes plus the name length and one more, for example 14 for a
			// three-letter name.
			ByteReader out = new ByteReader(10 + (this.rememberedUsername != null ? this.rememberedUsername.length() + 1 : 0));
			out.writeByte(VERSION);
			out.writeByte(this.level);
			out.writeByte(this.effectVolume);
			out.writeByte(this.areaVolume);
			out.writeByte(this.displayMode);
			// Example: hideFps on with a remembered name and no other flag writes 1 | 8 = 9.
			out.writeByte((this.hideFps ? 1 : 0) | (this.alternateRenderer ? 2 : 0) | (this.roofsHidden ? 4 : 0) | (this.rememberedUsername != null ? 8 : 0));
			// Rounded to thousandths, so 0.8 becomes 800, which load divides back.
			out.writeInt((int) Math.round(this.brightness * 1000.0D));
			if (this.rememberedUsername != null) {
				out.writeString(this.rememberedUsername);
			}
			CacheFile file = Curve.openPreferenceFile("", ShadeUtil.type.root, true);
			try {
				// Only the bytes actually written, up to out.position, reach the file.
				file.write(out.data, 0, out.position);
			} finally {
				file.close(false);
			}
		} catch (IOException | RuntimeException e) {
			// not saved; the next change saves again
		}
	}
}
