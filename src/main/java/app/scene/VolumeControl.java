/*
 * Clamps an input to 0 through 100 and maps it to a level between 0.5 and 1.0. That level rebuilds
 * the rasterizer's hue table and clip writer and updates the mixer settings. The static block
 * obtains a Europe/London calendar once, at class load.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

@MemberAlias("lt")
public final class VolumeControl {
    public static final int DEFAULT_LEVEL = 0;

    static {
        HashMap zoneCache = new HashMap();
        TimeZone zone;
        synchronized (zoneCache) {
            if ((zone = (TimeZone) zoneCache.get("Europe/London")) == null) {
                zone = TimeZone.getTimeZone("Europe/London");
                zoneCache.put("Europe/London", zone);
            }
        }

        Calendar.getInstance(zone);
    }

    @MemberAlias("me")
    @Descriptor(descriptor = "(II)V")
    public static final void setVolume(int volume) {
        int clamped = Math.max(Math.min(volume, 100), 0);
        // A higher input gives a lower level: 0 gives 1.0, 50 gives 0.75 and 100 gives 0.5.
        // Out-of-range input is clamped first, so 150 also gives 0.5.
        double level = (100 - clamped) / 200.0F + 0.5F;
        Rasterizer.buildHueTable(level);
        Rasterizer.clipState.writer.rebuild(level);
        TimedTextRecord.resetState();
        Mixer.settings.update(level);
    }
}
