/*
 * Handles five script opcodes against a shared int stack, maps a mode index to a priority level,
 * and restarts every channel in a shared list with a new archive. runOpcode returns 1 when it
 * handled the opcode and 2 for any other opcode. A push writes at the stack pointer and then
 * increments it, while a pop decrements first and then reads.
 */
package app.scene;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

@Obfuscation.MemberAlias("ch")
public final class ScriptOps {

    @Obfuscation.MemberAlias("ab")
    public static final BigInteger MODULUS = new BigInteger("80782894952180643741752986186714059433953886149239752893425047584684715842049");
    @Obfuscation.MemberAlias("au")
    public static final BigInteger PUBLIC_KEY = new BigInteger("7237300117305667488707183861728052766358166655052137727439795191253340127955075499635575104901523446809299097934591732635674173519120047404024393881551683");

    @Obfuscation.MemberAlias("bj")
    @Obfuscation.Descriptor(descriptor = "(ILdt;ZI)I")
    public static int runOpcode(int opcode) {
        int result;
        if (opcode == 5306) {
            // Opcodes 5306 and 5308 push a current value; 5307 and 5309 pop one value and apply it
            // only when it is 1 or 2; 5310 pops a value and discards it.
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Goal.getMode();
            result = 1;
        } else if (opcode == 5307) {
            --WidgetCache.stackPointer;
            int messageMode = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            // Any other popped value has no effect, but the stack has still shrunk by one.
            if (messageMode == 1 || messageMode == 2) {
                HttpMethod.updateSettings(messageMode);
            }

            result = 1;
        } else if (opcode == 5308) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Mixer.settings.displayMode;
            result = 1;
        } else if (opcode == 5309) {
            --WidgetCache.stackPointer;
            int messageMode = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            if (messageMode == 1 || messageMode == 2) {
                Mixer.settings.displayMode = messageMode;
                // Settings are saved only after a valid display mode has been stored.
                Debug.saveSettings();
            }

            result = 1;
        } else if (opcode == 5310) {
            --WidgetCache.stackPointer;
            result = 1;
        } else {
            result = 2;
        }

        return result;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(II)Lep;")
    public static PriorityLevel selectMode(int modeIndex) {
        // When the lookup yields null, the result falls back to SLOT_0, so the method never
        // returns null.
        PriorityLevel mode = (PriorityLevel) ArrayUtils.lookup(new PriorityLevel[]{PriorityLevel.SLOT_0, PriorityLevel.SLOT_1, PriorityLevel.SLOT_2, PriorityLevel.SLOT_3, PriorityLevel.SLOT_4}, modeIndex);
        return mode != null ? mode : PriorityLevel.SLOT_0;
    }

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.Descriptor(descriptor = "(Lol;IS)V")
    public static void applyToAll(Archive archive, int group) {
        // Resets every channel to an unstarted state with the new archive and volume, then
        // schedules them all together; nothing happens when there are no channels.
        if (!SceneLists.tempListB.isEmpty()) {
            ArrayList list = new ArrayList();
            Iterator iterator = SceneLists.tempListB.iterator();

            while (iterator.hasNext()) {
                FadeState channel = (FadeState) iterator.next();
                channel.started = false;
                channel.stopping = false;
                channel.fading = false;
                channel.finished = false;
                channel.archive = archive;
                // The group argument becomes each channel's target volume, while the current
                // volume starts again at 0.
                channel.targetVolume = group;
                channel.volume = 0.0F;
                list.add(channel);
            }

            // All the reset channels are passed in one call with the shared start delay, fade-in
            // time, fade-out time and volume.
            SoundPlayer.schedule(list, SoundPlayer.startDelay, SoundPlayer.fadeInTime, SoundPlayer.fadeOutTime, SoundPlayer.targetVolume, false);
        }

    }
}
