package cipher.registry;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import framework.Archive;
import framework.StringUtil;
import org.junit.Test;
import settings.Options;
import settings.OptionsProvider;

public class CipherFactoryTest {

    @Test
    public void factoriesCreateTheirArchiveWithTheirHelperAndTheGivenOptions() {
        StringUtil util = new StringUtil();
        Options options = new Options();
        Archive plain = new PlainCipher.PlainFactory(util, new OptionsProvider()).create(options);
        assertTrue(plain instanceof PlainCipher);
        assertSame(util, ((PlainCipher) plain).stringUtil);
        assertSame(options, ((PlainCipher) plain).options);

        AtomicCipher.AtomicFactory atomic = new AtomicCipher.AtomicFactory(util, new OptionsProvider());
        Archive first = atomic.create(options);
        assertTrue(first instanceof AtomicCipher);
        assertSame(util, ((AtomicCipher) first).stringUtil);
        assertNotSame(first, atomic.create(options));
    }
}
