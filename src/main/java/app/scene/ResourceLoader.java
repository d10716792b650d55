package app.scene;

/** The game shell's resource loader; GameLoop keeps a reference to it. */
public class ResourceLoader {
}
