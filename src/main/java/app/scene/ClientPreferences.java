package app.scene;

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

	/** Display mode 1 or 2. */
	public int displayMode = 1;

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
}
