/*
 * Records one program's first sounding time and which of its 128 keys sound.
 */
package app.scene;

import java.util.BitSet;

/**
 * Per program of a song (the BucketCache key, bank plus program), the keys it sounds; time is the
 * song position where it first sounds, used to order sample decoding.
 */
public final class BitNode extends CacheNode {

	public int time;

	public BitSet bits = new BitSet(128);

	public BitNode(int time) {
		this.time = time;
	}
}
