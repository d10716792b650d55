package app.scene;

/** The second archive ValueRecord.getCached takes up next to PieceSources.defaultRequest. */
public final class RequestRegistry {

	public static Archive fallbackRequest;
}
