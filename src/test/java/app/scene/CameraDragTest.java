/*
 * Drives a camera turn from end to end: a Robolectric activity receives gesture callbacks (onDown,
 * onScroll), and each Client.update tick hands the pointer first to the 3D view's handling and
 * then to the camera. Setup opens the root interface over a 400 by 300 raster and gives the client
 * a connection with a zero-seeded cipher and a player. It then forces stage 30 so the ticks run
 * in-game code. The message-log compressor is moved aside and restored in tearDown, which also
 * releases the button and polls the dispatcher so no drag leaks into later tests.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import com.talrabex.mobile.LunaActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A drag over the 3D view of the root interface turns the camera, from the client's start: the
 * activity's gestures, the client's ticks (the view's pointer handling, then the camera).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDragTest {

    private Compressor cache;

    @After
    public void tearDown() {
        StandInFixture.stopWorker();
        MessageLog.compressor = cache;
        CombatLevels.localPlayer = null;
        ClientState2.connection = null;
        ClientState2.stage = 0;
        // The finger lifts (as GameTouchListener releases a drag).
        InputDispatcher.buttonState = 0;
        InputDispatcher.scrollState = 0;
        InputDispatcher.poll();
        LunaActivity.isTouching = false;
        ConnectionTask.debugEnabled = false;
        ClientState2.showMenu = false;
    }

    @Test
    public void aDragOverThe3DViewTurnsTheCamera() {
        RegionType.width = 400;
        Viewport.height = 300;
        RasterBuffers.setBuffer(new int[400 * 300], 400, 300, null);
        WalkTest.openRootInterface();
        cache = MessageLog.compressor;
        MessageLog.compressor = null;
        ModelSlots.pendingRequests = null;
        ClientState2.connection = new ConnectionHandler();
        ClientState2.connection.buffer = new IsaacRandom(new int[4]);
        Navigator player = new Navigator();
        player.teleportTo(50, 50);
        CombatLevels.localPlayer = player;
        LunaActivity activity = Robolectric.buildActivity(LunaActivity.class).get();
        activity.scaleX = 1;
        activity.scaleY = 1;
        Client client = new Client();
        client.activity = activity;
        client.initialize();
        ClientState2.stage = 30;
        ClientState2.cameraYaw = 0;
        ClientState2.cameraPitch = 200;
        ClientState2.yawVelocity = 0;
        ClientState2.pitchVelocity = 0;

        // A finger down in the middle of the view, then moved 60 pixels right, a tick each.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0);
        activity.onDown(down);
        client.update();
        MotionEvent move = MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 260, 150, 0);
        // onScroll gets the distance as the previous position minus the current one, so a move 60
        // to the right is passed as -60.
        activity.onScroll(down, move, -60, 0);
        client.update();

        // Twice the move is the turn's speed, half of which is applied in the tick: 60 of 2048.
        assertEquals(60, ClientState2.cameraYaw);
        // The move is only horizontal, so the pitch keeps its starting 200.
        assertEquals(200, ClientState2.cameraPitch);
    }
}
