/*
 * Tracks timing counters and writes them as a fixed record of seven short values. start records a
 * start time. stop and pause do the same work: if pauseStart is set, they turn it into elapsed,
 * and they count a reset and mark the counter running. writeStats scales totalTime and elapsed
 * down by 10 and clamps them to 0–65535, and it writes zeros in three fixed slots.
 */
package app.scene;

@Obfuscation.MemberAlias("qn")
public final class PerfCounter {
	@Obfuscation.MemberAlias("ak")
	@Obfuscation.Descriptor(
		descriptor = "Lfc;"
	)
	public static ObjectDef objectDef;
	@Obfuscation.HashAnnotation
	@Obfuscation.MemberAlias("at")
	public long startTime;
	@Obfuscation.HashAnnotation
	@Obfuscation.MemberAlias("ah")
	public long pauseStart;
	@Obfuscation.MemberAlias("ar")
	public boolean running;
	@Obfuscation.HashAnnotation
	@Obfuscation.MemberAlias("ao")
	public long elapsed;
	@Obfuscation.HashAnnotation
	@Obfuscation.MemberAlias("ab")
	public long totalTime;
	@Obfuscation.HashAnnotation(intValue = 1431337855)
	@Obfuscation.MemberAlias("aa")
	public int frameCount;
	@Obfuscation.HashAnnotation(intValue = -1263861047)
	@Obfuscation.MemberAlias("al")
	public int resetCount;

	public PerfCounter() {
		// -1 marks a time that has not been recorded.
		this.startTime = -1L;
		this.pauseStart = -1L;
		this.running = false;
		this.elapsed = 0L;
		this.totalTime = 0L;
		this.frameCount = 0;
		this.resetCount = 0;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(
		descriptor = "(I)V"
	)
	public final void start() {
		this.startTime = ActorModel.monotonicTimeMillis();
	}

	@Obfuscation.MemberAlias("ao")
	@Obfuscation.Descriptor(
		descriptor = "(B)V"
	)
	public final void stop() {
		if (-1L != this.pauseStart) {
			// elapsed is replaced, not added to, and pauseStart is cleared so a second stop leaves
			// elapsed as it is.
			this.elapsed = ActorModel.monotonicTimeMillis() - this.pauseStart;
			this.pauseStart = -1L;
		}

		++this.resetCount;
		this.running = true;
	}

	@Obfuscation.MemberAlias("ab")
	@Obfuscation.Descriptor(
		descriptor = "(I)V"
	)
	public final void setIdle() {
		this.running = false;
	}

	@Obfuscation.MemberAlias("au")
	@Obfuscation.Descriptor(
		descriptor = "(B)V"
	)
	public final void pause() {
		// Same effect as stop, including the resetCount increment.
		this.stop();
	}

	@Obfuscation.MemberAlias("aa")
	@Obfuscation.Descriptor(
		descriptor = "(Luj;I)V"
	)
	public final void writeStats(ByteReader buffer) {
		// Example: totalTime 1234567 gives 123456, which is clamped to 65535; 4321 gives 432.
		long scaled = this.totalTime / 10L;
		long clamped;
		if (scaled < 0L) {
			clamped = 0L;
		} else if (scaled > 65535L) {
			clamped = 65535L;
		} else {
			clamped = scaled;
		}

		buffer.writeShort((int)clamped);
		scaled = this.elapsed / 10L;
		if (scaled < 0L) {
			clamped = 0L;
		} else if (scaled > 65535L) {
			clamped = 65535L;
		} else {
			clamped = scaled;
		}

		buffer.writeShort((int)clamped);
		clamped = 0L;
		buffer.writeShort((int)clamped);
		// frameCount and resetCount are written without clamping, unlike the two time values.
		buffer.writeShort(this.frameCount);
		buffer.writeShort(0);
		buffer.writeShort(this.resetCount);
		buffer.writeShort(0);
	}
}
