package base;

import android.app.Activity;
import android.os.Bundle;

import config.ConfigLoader;

/**
 * The base of the game's activity. It hands its context to the config loader, and gives the
 * client's scripts the login and pause/resume calls they make on their host.
 */
public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigLoader.context = this;
    }

    // Starts the login with the entered credentials (called after "Connecting to server...").
    public void connect() {
        throw new UnsupportedOperationException("TODO net");
    }

    // Script ops 6520, 6522 and 6523.
    public void pause() {
        throw new UnsupportedOperationException("TODO client");
    }

    // Script op 6521.
    public void resume() {
        throw new UnsupportedOperationException("TODO client");
    }
}
