/*
 * Subclasses implement create. The factory keeps the StringUtil and OptionsProvider it was built
 * with for their use, and create receives its Options directly.
 */
package framework;

import settings.Options;
import settings.OptionsProvider;

/**
 * Creates archives for given options; every archive it creates shares its StringUtil.
 */
public abstract class ArchiveFactory {

    public final StringUtil stringUtil;
    public final OptionsProvider provider;

    public ArchiveFactory(StringUtil stringUtil, OptionsProvider provider) {
        this.stringUtil = stringUtil;
        this.provider = provider;
    }

    public abstract Archive create(Options options);
}
