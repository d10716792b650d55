/*
 * Checks the login form's character filter by queueing mixed characters into a fresh KeyQueue and
 * drawing one login frame with the email field focused. The keyboard and stage are captured when
 * the test object is built and put back in tearDown, since both are static.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The login form takes the typed characters the client allows in a name and drops the rest. */
public class LoginTypingTest {

    private final KeyQueue keyboard = ClientState2.keyboard;
    private final int stage = ClientState2.stage;

    @After
    public void tearDown() {
        ClientState2.keyboard = keyboard;
        ClientState2.stage = stage;
        LoginFields.username = "";
        LoginFields.focus = 0;
    }

    @Test
    public void onlyAllowedCharactersReachTheEmailField() {
        RasterBuffers.setBuffer(new int[765 * 503], 765, 503, null);
        RegionType.width = 765;
        Viewport.height = 503;
        ClientState2.stage = 10;
        CacheIndex.setLoginState(0);
        LoginFields.focus = 0;
        LoginFields.username = "";
        KeyQueue keys = new KeyQueue();
        // A tab and a section sign are not name characters; letters, '@' and '.' are.
        for (char ch : "a\tb\u00a7@c.d".toCharArray()) {
            keys.queueChar(ch);
        }
        // Publishes the queued characters as one tick's input for the frame below.
        keys.tickWritePos = keys.writePos;
        ClientState2.keyboard = keys;
        FlagBits.drawLoginScreen(null, null, null);
        // The tab and the section sign are dropped, and the kept characters keep their order.
        assertEquals("ab@c.d", LoginFields.username);
    }
}
