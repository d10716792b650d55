package framework;

/**
 * What an ArchiveFactory creates.
 */
public interface Archive {
}
