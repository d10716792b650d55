/*
 * A task whose isReady walks every entry of SceneLists.tempListA. For each one it reads data from
 * the entry's archive once, creates a RenderContext from the sample and instrument archives, and
 * asks the entry's synth to prepare voices against the song archive. An entry counts as done once
 * it is loaded, is null, or lacks an archive or id. On success the synth's render thread is
 * started. isReady returns true when every entry is done, or right after calling fail on a busy
 * synth or an exception.
 */
package app.scene;

import java.util.Iterator;

@Obfuscation.MemberAlias("qo")
public final class PatchLoadTask extends Task {

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "Lol;")
	public Archive songArchive;

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "Lol;")
	public Archive instrumentArchive;

	@Obfuscation.MemberAlias("ac")
	@Obfuscation.Descriptor(descriptor = "Lol;")
	public Archive sampleArchive;

	@Obfuscation.Descriptor(descriptor = "(Lql;Lol;Lol;Lol;)V")
	public PatchLoadTask(Archive songArchive, Archive instrumentArchive, Archive sampleArchive) {
		super(null);
		this.songArchive = songArchive;
		this.instrumentArchive = instrumentArchive;
		this.sampleArchive = sampleArchive;
		this.errorCode = "LoadSongTask";
	}

	@Override
	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I)Z")
	public final boolean isReady() {
		// The count of finished entries is compared with the list size at the end, so null entries
		// must be counted too.
		int patched = 0;
		Iterator iterator = SceneLists.tempListA.iterator();

		while (iterator.hasNext()) {
			FadeState devicePcmPlayer = (FadeState) iterator.next();
			boolean loading = false;
			// Only a synth with sustainState above 1 is checked, and it is counted under its own
			// lock so the cache cannot change mid-walk.
			if (devicePcmPlayer != null && devicePcmPlayer.synth.sustainState > 1) {
				MidiSynthesizer synth = devicePcmPlayer.synth;
				synchronized (synth) {
					// count the entries still pending in the synth's sample cache
					int count = 0;
					BucketCache sampleCache = synth.sampleCache;

					// Each bucket is a circular list headed by a sentinel, so the walk stops on
					// returning to it, and an empty bucket adds nothing.
					for (int bucket = 0; bucket < sampleCache.capacity; ++bucket) {
						CacheNode sentinel = sampleCache.buckets[bucket];
						CacheNode node=sentinel.next;
						while(node!=sentinel){
							++count;
							node=node.next;
						}
					}

					loading = count > 0;
				}

				if (loading) {
					String message = "Attempted to load patches of already loading midiplayer!";
					this.fail(message);
					// Returning here skips all later entries.
					return true;
				}
			}

			if (devicePcmPlayer == null || devicePcmPlayer.loaded) {
				++patched;
				continue;
			}

			try {
				if (devicePcmPlayer.archive != null && devicePcmPlayer.groupId != -1 && devicePcmPlayer.fileId != -1) {
					// Data is read once and kept on the entry. A missing file leaves the entry
					// uncounted and the loop moves on.
					if (devicePcmPlayer.data == null) {
						byte[] data = devicePcmPlayer.archive.getFile(devicePcmPlayer.groupId, devicePcmPlayer.fileId, null);
						devicePcmPlayer.data = data == null ? null : new ModelTranscoder(new ByteReader(data));
						if (devicePcmPlayer.data == null) {
							continue;
						}
					}

					if (devicePcmPlayer.listener == null) {
						devicePcmPlayer.listener = new RenderContext(this.sampleArchive, this.instrumentArchive);
					}

					// A false result leaves the entry uncounted and unflagged, and the loop
					// carries on with the next entry.
					if (devicePcmPlayer.synth.prepareVoices(devicePcmPlayer.data, this.songArchive, devicePcmPlayer.listener)) {
						++patched;
						devicePcmPlayer.loaded = true;
						devicePcmPlayer.synth.startRenderThread();
						continue;
					}
				} else {
					// An entry without an archive, group id or file id counts as done without
					// loading anything.
					++patched;
				}
			} catch (Exception e) {
				ErrorReporter.report(null, e);
				String message = e.getMessage();
				this.fail(message);
				return true;
			}
		}

		// Example: with three entries and two done, the result is false.
		boolean patchedAll = patched == SceneLists.tempListA.size();

		return patchedAll;

	}
}
