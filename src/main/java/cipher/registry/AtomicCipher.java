/*
 * Archive type built through its nested factory. The factory holds string utilities and an options
 * provider, and each create call returns a new AtomicCipher.
 */
package cipher.registry;

import java.util.concurrent.atomic.AtomicReference;

import framework.Archive;
import framework.ArchiveFactory;
import framework.BaseArchive;
import framework.StringUtil;
import settings.Options;
import settings.OptionsProvider;

public final class AtomicCipher extends BaseArchive {
    public static final class AtomicFactory extends ArchiveFactory {
        @Override
        public final Archive create(Options options) {
            // Passes the factory's inherited stringUtil and the given options straight to
            // BaseArchive.
            return new AtomicCipher(stringUtil, options);
        }

        public AtomicFactory(StringUtil stringUtil, OptionsProvider provider) {
            super(stringUtil, provider);
        }
    }

    public AtomicCipher(StringUtil stringUtil, Options options) {
        super(stringUtil, options);
        new AtomicReference<>();
    }
}
