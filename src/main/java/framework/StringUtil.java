package framework;

/**
 * The shared helper that each ArchiveFactory hands to every archive it creates.
 */
public class StringUtil {
}
