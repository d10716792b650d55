/*
 * Checks that CameraController.updateCamera turns the camera from pointer moves kept in static
 * fields: the test seeds the ClientState2 camera values, sets the touch, debug and interactive
 * flags, then feeds positions one update at a time. Each update applies half of the remaining
 * distance from the last pointer position, so repeated calls at one point keep turning. tearDown
 * resets the flags and the player because all of this state is shared with other tests.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import com.talrabex.mobile.LunaActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dragging in the 3D view turns the camera: yaw wraps round, pitch stays within 128..383. */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    @After
    public void tearDown() {
        LunaActivity.isTouching = false;
        ConnectionTask.debugEnabled = false;
        ClientState2.interactive = false;
        CombatLevels.localPlayer = null;
    }

    /**
     * The camera reads the pointer only from InputDispatcher's static fields, so they must be set
     * before each update.
     */
    private static void pointer(int x, int y) {
        InputDispatcher.mouseX = x;
        InputDispatcher.mouseY = y;
        CameraController.updateCamera();
    }

    @Test
    public void aDragChangesYawAndPitchWithinTheirLimits() {
        Navigator player = new Navigator();
        player.x = 50 * 128 + 64;
        player.y = 50 * 128 + 64;
        CombatLevels.localPlayer = player;
        ClientState2.cameraMode = 0;
        ClientState2.activeOverlay = null;
        ClientState2.cameraYaw = 2000;
        ClientState2.cameraPitch = 200;
        ClientState2.yawVelocity = 0;
        ClientState2.pitchVelocity = 0;
        ClientState2.lastMouseX = 100;
        ClientState2.lastMouseY = 100;
        LunaActivity.isTouching = true;
        ConnectionTask.debugEnabled = true;
        ClientState2.interactive = true;

        // 20 right and 30 up: the velocities are twice the moves, and half a velocity is applied;
        // right turns the yaw and up the pitch, as the arrow keys do.
        pointer(120, 70);
        assertEquals(230, ClientState2.cameraPitch);
        assertEquals((2000 + 20) & 2047, ClientState2.cameraYaw);
        // The last position moved half way, so holding still keeps turning by the rest.
        pointer(120, 70);
        assertEquals(245, ClientState2.cameraPitch);
        assertEquals((2020 + 10) & 2047, ClientState2.cameraYaw);

        // A long drag stops at the top of the pitch range; yaw wraps past 2047 (the last x is now
        // (110 + 120) / 2 = 115).
        pointer(1000, -500);
        assertEquals(383, ClientState2.cameraPitch);
        // 2030 + 885 = 2915, masked to 867: yaw wraps modulo 2048 instead of clamping as pitch
        // does.
        assertEquals((2030 + (1000 - 115)) & 2047, ClientState2.cameraYaw);
        // A far drag the other way clamps the pitch at its floor of 128.
        pointer(-3000, 3000);
        assertEquals(128, ClientState2.cameraPitch);
    }
}
