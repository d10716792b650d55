package app.scene;

/** Implemented by TypedValueReader; the commit calls nothing through this type. */
public interface ValueSource {
}
