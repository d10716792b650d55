/*
 * Runs the WidgetTable work off the calling thread, and exposes it only through the stored future.
 * isDone polls the future. getResult blocks for the value and casts it to ByteReader. shutdown
 * only stops the executor, so isDone and getResult still work afterwards.
 */
package app.scene;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one WidgetTable on its own single-thread executor, which starts at construction.
 */
@MemberAlias("ac")
public final class BackgroundLoader {

	@MemberAlias("bq")
	@Descriptor(descriptor = "Lrv;")
	public static Rect2 resources;

	@MemberAlias("fc")
	@Descriptor(descriptor = "Loh;")
	public static PieceRequest configs;

	@MemberAlias("at")
	public ExecutorService executor;

	@MemberAlias("ah")
	public Future future;

	@Descriptor(descriptor = "(Luj;Lao;)V")
	public BackgroundLoader(ByteReader reader, ConfigSource source) {
		this.executor = Executors.newSingleThreadExecutor();
		this.future = this.executor.submit(new WidgetTable(reader, source));
	}

	@MemberAlias("at")
	@Descriptor(descriptor = "(I)Z")
	public final boolean isDone() {
		return this.future.isDone();
	}

	@MemberAlias("ar")
	@Descriptor(descriptor = "(I)Luj;")
	public final ByteReader getResult() {
		try {
			// Blocks until the task ends. Any exception, including interruption or a failure
			// inside the task, yields null.
			return (ByteReader)this.future.get();
		} catch (Exception e) {
			return null;
		}
	}

	@MemberAlias("ah")
	@Descriptor(descriptor = "(B)V")
	public final void shutdown() {
		this.executor.shutdown();
		// Work already submitted still finishes. The field is nulled, so shutdown can be called
		// only once.
		this.executor = null;
	}
}
