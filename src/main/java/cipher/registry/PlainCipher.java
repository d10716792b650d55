/*
 * Archive type built through its nested factory. The factory holds string utilities and an options
 * provider.
 */
package cipher.registry;

import framework.Archive;
import framework.ArchiveFactory;
import framework.BaseArchive;
import framework.StringUtil;
import settings.Options;
import settings.OptionsProvider;

public final class PlainCipher extends BaseArchive {
    public static final class PlainFactory extends ArchiveFactory {
        @Override
        public final Archive create(Options options) {
            // Each call builds a new PlainCipher from the factory's inherited stringUtil and the
            // given options.
            return new PlainCipher(stringUtil, options);
        }

        public PlainFactory(StringUtil stringUtil, OptionsProvider provider) {
            super(stringUtil, provider);
        }
    }

    public PlainCipher(StringUtil stringUtil, Options options) {
        super(stringUtil, options);
    }
}
