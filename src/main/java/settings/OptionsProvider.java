package settings;

/**
 * The source of options that an archive factory is created with.
 */
public class OptionsProvider {
}
