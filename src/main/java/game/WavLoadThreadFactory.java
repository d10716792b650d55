/*
 * Gives every thread it creates the same fixed name, and offers a static helper that moves an
 * angle to within 1024 of AngleConfig.center.
 */
package game;

import java.util.concurrent.ThreadFactory;

@Obfuscation.MemberAlias("mv")
public final class WavLoadThreadFactory implements ThreadFactory {

    @Obfuscation.Descriptor(descriptor = "(Lmn;)V")
    public WavLoadThreadFactory() {
    }

    @Obfuscation.MemberAlias("ia")
    @Obfuscation.Descriptor(descriptor = "(IB)I")
    public static final int unwrapAngle(int angle) {
        // Shifts the angle by 2048 toward AngleConfig.center when it lies more than 1024 away:
        // with center 100, angle 2000 becomes -48, and angle 900 stays 900.
        int diff = angle - AngleConfig.center;
        return Math.abs(diff) > 1024 ? (angle < AngleConfig.center ? 2048 : -2048) + angle : angle;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "OSRS WAV Load");
    }
}
