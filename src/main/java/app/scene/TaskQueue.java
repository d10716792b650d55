/*
 * Holds static cache and archive references plus rebuildQueue, which waits until the first two
 * FadeStates in SceneLists.tempListA have finished their pending work. It then sets the viewport,
 * queues a song swap and a sequence of delayed fade-in and fade-out tasks on
 * SceneLists.requestQueue, and swaps the first two entries of tempListB.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

import java.util.ArrayList;

@MemberAlias("hk")
public final class TaskQueue extends LinkNode {

    @MemberAlias("at")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache cache = new RecentCache(64);

    @MemberAlias("ar")
    @Descriptor(descriptor = "Lol;")
    public static Archive primaryTask;

    @MemberAlias("cg")
    @Descriptor(descriptor = "Lnv;")
    public static BuildStage secondaryTask;

    @MemberAlias("au")
    @Descriptor(descriptor = "(IIIII)V")
    public static void rebuildQueue(int x, int y, int width, int height) {
        // Fewer than two entries, or either of the first two missing or not done, returns with
        // nothing changed, so a later call can try again.
        if (SceneLists.tempListA.size() <= 1) {
            return;
        }

        if (SceneLists.tempListA.get(0) == null || !((FadeState) SceneLists.tempListA.get(0)).pending.isDone()) {
            return;
        }

        if (SceneLists.tempListA.get(1) == null || !((FadeState) SceneLists.tempListA.get(1)).pending.isDone()) {
            return;
        }

        ViewportEntry.setViewport(x, y, width, height);
        SceneLists.requestQueue.add(new SwapSongTask());
        ArrayList tasks = new ArrayList<>();
        // The fade-in delayed by tickC is added before the fade-out delayed by tickA, and both go
        // into one SequenceTask.
        tasks.add(new DelayFadeTask(new FadeInTask(1, false, SceneLists.tickD), SceneLists.tickC));
        tasks.add(new DelayFadeTask(new FadeOutTask(null, SceneLists.tickB), SceneLists.tickA));
        SceneLists.requestQueue.add(new SequenceTask(tasks));
        // The swap needs both entries present; if either is null, tempListB is left as it is.
        if (SceneLists.tempListB.get(0) != null && SceneLists.tempListB.get(1) != null) {
            FadeState temp = (FadeState) SceneLists.tempListB.get(0);
            SceneLists.tempListB.set(0, SceneLists.tempListB.get(1));
            SceneLists.tempListB.set(1, temp);
        }
    }
}
