package app.scene;

/** The type of ArrayUtils.shared, which VarBitDefinition reads (ops 7300-7399) without using it. */
public final class DataRef {
}
