package settings;

/**
 * The options an archive is created with.
 */
public class Options {
}
