/*
 * Subclasses pass the factory's StringUtil and the Options they were created with up to here; both
 * fields are then fixed.
 */
package framework;

import settings.Options;

/**
 * Base of the archives: keeps the helper and the options it was created with.
 */
public abstract class BaseArchive implements Archive {

    public final StringUtil stringUtil;
    public final Options options;

    public BaseArchive(StringUtil stringUtil, Options options) {
        this.stringUtil = stringUtil;
        this.options = options;
    }
}
