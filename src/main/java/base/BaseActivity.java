/*
 * Stores itself in ConfigLoader.context when created, passes connect on to LoginExchange.login,
 * and turns sound on and off by setting the stopped flag of the shared DelayFadeTask.taskQueue.
 */
package base;

import android.app.Activity;
import android.os.Bundle;

import app.scene.DelayFadeTask;
import app.scene.TaskRunner;
import config.ConfigLoader;

/**
 * The base of the game's activity. It hands its context to the config loader, and gives the
 * client's scripts the login and pause/resume calls they make on their host.
 */
public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the loader sees a fully created activity.
        ConfigLoader.context = this;
    }

    // Starts the login with the entered credentials (called after "Connecting to server...").
    public void connect() {
        app.scene.LoginExchange.login();
    }

    // Script ops 6520, 6522 and 6523: the client's sound output stops, as when the activity is
    // paused (LunaActivity.onPause); the loop and the network keep running.
    public void pause() {
        TaskRunner audio = DelayFadeTask.taskQueue;
        // Before the audio queue exists, pause and resume do nothing.
        if (audio != null) {
            audio.stopped = true;
        }
    }

    // Script op 6521: the sound output goes on again.
    public void resume() {
        TaskRunner audio = DelayFadeTask.taskQueue;
        if (audio != null) {
            audio.stopped = false;
        }
    }
}
