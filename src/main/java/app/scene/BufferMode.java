package app.scene;

/** The type of BufferModes.standard, which OpcodeHandler reads into locals it does not use. */
public final class BufferMode {
}
