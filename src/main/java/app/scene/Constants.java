/*
 * Keeps a few shared statics and setViewport, which writes a screen rectangle into ClientState2's
 * viewport and view-size fields and then derives the focal length from that size. Projection and
 * scene drawing read these fields afterwards, so they reflect whichever rectangle was set last.
 */
package app.scene;

import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("ji")
public final class Constants {

    @HashAnnotation(intValue = -1314320635)
    @MemberAlias("gj")
    public static int seedKey;

    /** The number of identity kits (files in group 3 of the kit archive). */
    public static int fileCount;

    /**
     * The packed id of the component selected for a "use on" action (FadeOutTask.selectComponent);
     * TrackDecoder.notifyPendingObject runs its deselect listener.
     */
    public static int selectedWidgetId;

    /** Sets ClientState2's viewport (viewportX, viewportY, viewportW, viewportH) for this area. */
    public static void setViewport(int x, int y, int width, int height, boolean clear) {
        // The only caller (ModelData.renderScene) passes true; the code shows no other use of it.
        ClientState2.viewportX = x;
        ClientState2.viewportY = y;
        ClientState2.viewportW = width;
        ClientState2.viewportH = height;
        // projectToScreen and the scene draw centre on the view and project with this focal
        // length: the view width at the zoom factor for this height (ScaleCalculator, 256 is one).
        ClientState2.viewWidth = width;
        // The view size is set equal to the viewport size, so the scene covers exactly the
        // rectangle passed in.
        ClientState2.viewHeight = height;
        ClientState2.focalLength = ScaleCalculator.scale(width, height);
    }
}
