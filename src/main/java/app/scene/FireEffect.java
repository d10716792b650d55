/*
 * Animates a 128-by-256 heat field and alpha-blends it onto the shared raster as fire. Each render
 * call scrolls the heat rows up by the elapsed time and cools them with a smoothed noise field. It
 * then refills the bottom rows with hot cells, scatters bursts, box-blurs the field and draws it
 * through a 256-colour palette. The palette is normally firePaletteA but fades toward B or C while
 * a spark or flare countdown runs. seedHeat rebuilds the noise field, optionally cutting out a
 * tile mask, and render calls init itself when heatMap is still null; sendKeepAlive and log2 are
 * static helpers that touch none of this state.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

import java.io.IOException;

@MemberAlias("dz")
public final class FireEffect {

	@MemberAlias("al")
	public int[] blendedPalette;

	@MemberAlias("az")
	public int[] firePaletteA;

	@MemberAlias("ap")
	public int[] firePaletteB;

	@MemberAlias("av")
	public int[] firePaletteC;

	/**
	 * Heat values 0..255 laid out row-major, 128 columns by 256 rows, with cell (x, y) at x +
	 * y*128; heatTemp holds the row-blurred copy during render.
	 */
	@MemberAlias("ay")
	public int[] heatMap;

	@MemberAlias("ak")
	public int[] heatTemp;

	@MemberAlias("aj")
	public int[] noiseA;

	@MemberAlias("am")
	public int[] noiseB;

	/**
	 * One horizontal sway value per heat row, scrolled in step with heatMap.
	 */
	@MemberAlias("aa")
	public int[] waveTable = new int[256];

	@HashAnnotation(intValue = -1590000383)
	@MemberAlias("ac")
	public int waveIndex = 0;

	@HashAnnotation(intValue = -1703311969)
	@MemberAlias("ax")
	public int sparkCountdown = 0;

	@HashAnnotation(intValue = 726511481)
	@MemberAlias("as")
	public int flareCountdown = 0;

	@HashAnnotation(intValue = -1495033317)
	@MemberAlias("aq")
	public int noiseOffset = 0;

	@HashAnnotation(intValue = 517020589)
	@MemberAlias("ai")
	public int pendingBursts = 0;

	/**
	 * Time of the previous render call; zero means none yet, so the first call sees an elapsed
	 * time of zero.
	 */
	@HashAnnotation(intValue = 403261153)
	@MemberAlias("aw")
	public int lastTime = 0;

	@MemberAlias("at")
	@Descriptor(descriptor = "[Lup;")
	public LoadContext[] tiles;

	@HashAnnotation(intValue = -499000379)
	@MemberAlias("ls")
	public static int sharedCounter;

	@MemberAlias("te")
	@Descriptor(descriptor = "Lbn;")
	public static TimedEventQueue engine;

	/** The camera's focal x, eased toward its target each frame (CameraController). */
	public static int frameCounter;

	// Sends a keep-alive packet every 50 calls, or at once when forced.
	@MemberAlias("jw")
	@Descriptor(descriptor = "(ZB)V")
	public static final void sendKeepAlive(boolean force) {
		ConnectionHandler writer = Client.connection;
		// The tick counter resets whether or not a write happens, so after a failed write the next
		// attempt still waits another 50 calls.
		if (++writer.ticks >= 50 || force) {
			writer.ticks = 0;
			if (!Client.writeFailed && writer.stream != null) {
				writer.enqueue(HttpRequestHandler.newRequest(TagKind.TAG_3, writer.buffer)); // keep-alive: an otherwise unused empty tag
				try {
					writer.flushOutput();
				} catch (IOException e) {
					// Once set, later calls skip writing for as long as the flag stays set.
					Client.writeFailed = true;
				}
			}
		}
	}

	@MemberAlias("at")
	@Descriptor(descriptor = "(B)V")
	public final void init() {
		// Each palette is four 64-entry bands; A runs black to red (i*262144 adds 4 to red per
		// step), then full red plus rising green to yellow, then yellow plus rising blue, then
		// white. Example: entry 100 is band 1 with i = 36, giving red 255 and green 144.
		this.firePaletteA = new int[256];
		for (int i = 0; i < 64; ++i) {
			this.firePaletteA[i] = i * 262144;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteA[i + 64] = i * 1024 + 16711680;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteA[i + 128] = i * 4 + 16776960;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteA[i + 192] = 16777215;
		}
		// B climbs through green, then cyan, then cyan plus rising red up to white.
		this.firePaletteB = new int[256];
		for (int i = 0; i < 64; ++i) {
			this.firePaletteB[i] = i * 1024;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteB[i + 64] = i * 4 + 65280;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteB[i + 128] = i * 262144 + 65535;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteB[i + 192] = 16777215;
		}
		// C climbs through blue, then magenta, then magenta plus rising green up to white.
		this.firePaletteC = new int[256];
		for (int i = 0; i < 64; ++i) {
			this.firePaletteC[i] = i * 4;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteC[i + 64] = i * 262144 + 255;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteC[i + 128] = i * 1024 + 16711935;
		}
		for (int i = 0; i < 64; ++i) {
			this.firePaletteC[i + 192] = 16777215;
		}
		this.blendedPalette = new int[256];
		this.noiseOffset = 0;
		// The noise arrays must exist before seedHeat writes into them; heatMap is created last,
		// and render treats a null heatMap as not yet initialised.
		this.noiseA = new int[32768];
		this.noiseB = new int[32768];
		this.seedHeat(null);
		this.heatMap = new int[32768];
		this.heatTemp = new int[32768];
	}

	@MemberAlias("ar")
	@Descriptor(descriptor = "(III)V")
	public final void render(int wind, int time) {
		if (this.heatMap == null) {
			this.init();
		}
		if (this.lastTime == 0) {
			this.lastTime = time;
		}
		// An elapsed time of 256 or more, or of zero or less, advances nothing this call and only
		// redraws the current field.
		int elapsed = time - this.lastTime;
		if (elapsed >= 256) {
			elapsed = 0;
		}
		this.lastTime = time;
		if (elapsed > 0) {
			// Noise is read at an offset that moves 128 cells per elapsed row; once it passes the
			// table length it wraps and the noise is rebuilt with one of tiles[0..11] as a mask,
			// so tiles needs at least 12 entries.
			this.noiseOffset += 128 * elapsed;
			if (this.noiseOffset > this.noiseA.length) {
				this.noiseOffset -= this.noiseA.length;
				int tileIndex = (int)(Math.random() * 12.0);
				this.seedHeat(this.tiles[tileIndex]);
			}
			int keptRows = 256 - elapsed;
			int slot;
			// Shifts rows up by elapsed while cooling: each cell takes the cell elapsed rows below
			// it minus noise*elapsed/6, clamped at zero. Masking the noise index with length-1
			// wraps it because 32768 is a power of two.
			for (int index = 0; index < 128 * keptRows; ++index) {
				int heat = this.heatMap[128 * elapsed + index];
				heat -= this.noiseA[this.noiseOffset + index & this.noiseA.length - 1] * elapsed / 6;
				if (heat < 0) {
					heat = 0;
				}
				this.heatMap[index] = heat;
			}
			// Each freshly exposed bottom row gets hot cells with 50% chance in columns 11..117,
			// leaving a cold margin at each side.
			for (slot = keptRows; slot < 256; ++slot) {
				for (int column = 0; column < 128; ++column) {
					int roll = (int)(Math.random() * 100.0);
					if (roll < 50 && column > 10 && column < 118) {
						this.heatMap[column + slot * 128] = 255;
					} else {
						this.heatMap[column + slot * 128] = 0;
					}
				}
			}
			if (this.sparkCountdown > 0) {
				this.sparkCountdown -= elapsed * 4;
			}
			if (this.flareCountdown > 0) {
				this.flareCountdown -= elapsed * 4;
			}
			// A colour shift can start only when both countdowns are exactly zero; roll is uniform
			// over 2000/elapsed values, so at elapsed 20 spark and flare each have a 1-in-100
			// chance per call.
			if (this.sparkCountdown == 0 && this.flareCountdown == 0) {
				int roll = (int)(Math.random() * (double)(2000 / elapsed));
				if (roll == 0) {
					this.sparkCountdown = 1024;
				}
				if (roll == 1) {
					this.flareCountdown = 1024;
				}
			}
			for (slot = 0; slot < keptRows; ++slot) {
				this.waveTable[slot] = this.waveTable[slot + elapsed];
			}
			// New rows take the sum of three slow sines with amplitudes 16, 14 and 12, so offsets
			// stay within about ±42.
			for (; slot < 256; ++slot) {
				this.waveTable[slot] = (int)(Math.sin((double)this.waveIndex / 14.0) * 16.0 + Math.sin((double)this.waveIndex / 15.0) * 14.0 + Math.sin((double)this.waveIndex / 16.0) * 12.0);
				++this.waveIndex;
			}
			this.pendingBursts += elapsed;
			// With elapsed 1 and flag bit 0 clear the radius is 0, so bursts keep accumulating and
			// the blur waits for a later call.
			int radius = ((Client.frameFlags & 1) + elapsed) / 2;
			if (radius > 0) {
				// Each accumulated time unit drops 100 cells of heat 192 into the lower half,
				// columns 2..125.
				for (int burst = 0; burst < this.pendingBursts * 100; ++burst) {
					int x = (int)(Math.random() * 124.0) + 2;
					int y = (int)(Math.random() * 128.0) + 128;
					this.heatMap[x + (y << 7)] = 192;
				}
				this.pendingBursts = 0;
				// Box blur along rows, then along columns.
				for (int y = 0; y < 256; ++y) {
					int rowStart = y * 128;
					int sum = 0;
					// The sliding sum adds the cell radius ahead and drops the one radius+1
					// behind; near the edges fewer cells are summed but the divisor stays
					// 2*radius+1, so borders fade. Example radius 2: divisor 5, and column 0
					// averages only columns 0..2.
					for (int x = -radius; x < 128; ++x) {
						if (radius + x < 128) {
							sum += this.heatMap[x + radius + rowStart];
						}
						if (x - radius - 1 >= 0) {
							sum -= this.heatMap[x + rowStart - radius - 1];
						}
						if (x >= 0) {
							this.heatTemp[rowStart + x] = sum / (radius * 2 + 1);
						}
					}
				}
				// The column pass reads heatTemp and writes back into heatMap with the same window
				// and the same edge fading.
				for (int x = 0; x < 128; ++x) {
					int sum = 0;
					for (int y = -radius; y < 256; ++y) {
						int rowStart = y * 128;
						if (y + radius < 256) {
							sum += this.heatTemp[x + rowStart + radius * 128];
						}
						if (y - radius - 1 >= 0) {
							sum -= this.heatTemp[x + rowStart - (radius + 1) * 128];
						}
						if (y >= 0) {
							this.heatMap[x + rowStart] = sum / (radius * 2 + 1);
						}
					}
				}
			}
		}
		int paletteSize = this.blendedPalette.length;
		// The countdown itself is passed as the step, so the palette blend follows it down from
		// 1024 to 0.
		if (this.sparkCountdown > 0) {
			this.interpolatePalette(this.sparkCountdown, this.firePaletteB);
		} else if (this.flareCountdown > 0) {
			this.interpolatePalette(this.flareCountdown, this.firePaletteC);
		} else {
			for (int i = 0; i < paletteSize; ++i) {
				this.blendedPalette[i] = this.firePaletteA[i];
			}
		}
		int heatIndex = 0;
		for (int line = 1; line < 255; ++line) {
			int depth = 256 - line;
			int offsetX = Smoother.smooth(depth, this.waveTable[line], 256, wind);
			int skip;
			// A negative offset clips columns off the left by starting at column skip while the
			// pixel starts at screen x 0; end clips the right side at the raster width.
			if (offsetX < 0) {
				skip = -offsetX;
				offsetX = 0;
			} else {
				skip = 0;
			}
			int end;
			if (offsetX + 128 >= RasterBuffers.width) {
				end = RasterBuffers.width - offsetX;
			} else {
				end = 128;
			}
			int pixel = (line + 8) * RasterBuffers.width + offsetX;
			heatIndex += skip;
			for (int column = skip; column < end; ++column) {
				int heat = this.heatMap[heatIndex++];
				int screenX = pixel % RasterBuffers.width;
				// Cold cells and pixels outside clipLeft..clipRight are left untouched.
				if (heat == 0 || screenX < RasterBuffers.clipLeft || screenX >= RasterBuffers.clipRight) {
					++pixel;
				} else {
					int inverse = 256 - heat;
					int color = this.blendedPalette[heat];
					int background = RasterBuffers.pixels[pixel];
					// Weights the palette colour by heat and the background by 256-heat, with
					// green handled alone and red with blue together so channels cannot carry into
					// each other, then forces full alpha. Example heat 192: three quarters
					// palette, one quarter background.
					RasterBuffers.pixels[pixel++] = (((color & 0xFF00) * heat + (background & 0xFF00) * inverse & 0xFF0000) + ((color & 0xFF00FF) * heat + (background & 0xFF00FF) * inverse & 0xFF00FF00)) >> 8 | 0xFF000000;
				}
			}
			heatIndex += 128 - end;
		}
	}

	// Number of significant bits in the value.
	@MemberAlias("au")
	@Descriptor(descriptor = "(IB)I")
	public static int log2(int value) {
		// Narrows the bit length like a binary search, with >>> treating negatives as unsigned.
		// Example 5: the 16, 8 and 4 steps do nothing; the >=4 step gives value 1, result 2; the
		// >=1 step gives value 0, result 3. Zero returns 0 and any negative returns 32.
		int result = 0;
		if (value < 0 || value >= 65536) {
			value >>>= 16;
			result += 16;
		}
		if (value >= 256) {
			value >>>= 8;
			result += 8;
		}
		if (value >= 16) {
			value >>>= 4;
			result += 4;
		}
		if (value >= 4) {
			value >>>= 2;
			result += 2;
		}
		if (value >= 1) {
			value >>>= 1;
			result += 1;
		}
		return result + value;
	}

	@Descriptor(descriptor = "([Lup;)V")
	public FireEffect(LoadContext[] contexts) {
		// tiles is read only when render wraps the noise, so init can run here using a null mask.
		this.tiles = contexts;
		this.init();
	}

	@MemberAlias("ab")
	@Descriptor(descriptor = "(IIII)I")
	public final int blend(int color1, int color2, int alpha) {
		// alpha weights color2, so 0 gives color1 and 256 gives color2; the result carries no
		// alpha bits.
		int inverse = 256 - alpha;
		return (((color1 & 0xFF00) * inverse + (color2 & 0xFF00) * alpha & 0xFF0000) + ((color1 & 0xFF00FF) * inverse + (color2 & 0xFF00FF) * alpha & 0xFF00FF00)) >> 8;
	}

	@MemberAlias("aa")
	@Descriptor(descriptor = "(I[II)V")
	public final void interpolatePalette(int step, int[] palette) {
		int size = this.blendedPalette.length;
		// step counts down from 1024: above 768 it fades from A toward the target with weight
		// 1024-step, from 257 to 768 it uses the target alone, and at 256 or below it fades back
		// to A with weight 256-step. Example step 900: target weight 124 of 256.
		for (int i = 0; i < size; ++i) {
			if (step > 768) {
				this.blendedPalette[i] = this.blend(this.firePaletteA[i], palette[i], 1024 - step);
			} else if (step > 256) {
				this.blendedPalette[i] = palette[i];
			} else {
				this.blendedPalette[i] = this.blend(palette[i], this.firePaletteA[i], 256 - step);
			}
		}
	}

	@MemberAlias("al")
	@Descriptor(descriptor = "(Lup;I)V")
	public final void seedHeat(LoadContext context) {
		for (int i = 0; i < this.noiseA.length; ++i) {
			this.noiseA[i] = 0;
		}
		// 5000 random cells get values 0..255, then 20 passes of four-neighbour averaging,
		// swapping noiseA and noiseB after each pass, spread them into smooth blobs; the averaging
		// never writes the outer ring of cells.
		for (int point = 0; point < 5000; ++point) {
			int position = (int)(Math.random() * 128.0 * 256.0);
			this.noiseA[position] = (int)(Math.random() * 256.0);
		}
		for (int pass = 0; pass < 20; ++pass) {
			for (int y = 1; y < 255; ++y) {
				for (int x = 1; x < 127; ++x) {
					int i = (y << 7) + x;
					this.noiseB[i] = (this.noiseA[i - 128] + this.noiseA[i - 1] + this.noiseA[i + 1] + this.noiseA[i + 128]) / 4;
				}
			}
			int[] swap = this.noiseA;
			this.noiseA = this.noiseB;
			this.noiseB = swap;
		}
		// Cells under each nonzero mask pixel are zeroed, placed 16 cells in from the grid corner
		// plus the context's offsets, so render subtracts no heat where they pass.
		if (context != null) {
			int maskIndex = 0;
			for (int y = 0; y < context.subHeight; ++y) {
				for (int x = 0; x < context.subWidth; ++x) {
					if (context.pixels[maskIndex++] != 0) {
						int i = x + context.offsetX + 16 + ((y + context.offsetY + 16) << 7);
						this.noiseA[i] = 0;
					}
				}
			}
		}
	}
}
