/*
 * Clamps a target to 128..383 and eases PropertyStore.storeCount toward it, then turns
 * CameraState.yaw toward an angle on a 2048-unit circle by the shorter way round. Falling steps
 * subtract the gap times CameraConfig.speed/1000 plus Fonts.offset, while rising steps go through
 * Smoother.smooth.
 */
package app.scene;

@Obfuscation.MemberAlias("lh")
public final class ChannelControl {

	@Obfuscation.MemberAlias("ac")
	@Obfuscation.HashAnnotation(intValue = -242219637)
	public static int syncCounter;

	@Obfuscation.MemberAlias("ix")
	@Obfuscation.Descriptor(descriptor = "(IIB)V")
	public static final void applyControl(int target, int angle) {
		// Example: a target of 100 becomes 128, and 500 becomes 383.
		if (target < 128) {
			target = 128;
		} else if (target > 383) {
			target = 383;
		}

		// ease the stored value toward the clamped target, never overshooting it
		int current;
		current = PropertyStore.storeCount;
		if (current < target) {
			current = Smoother.smooth(target - current, CameraConfig.speed, 1000, current) + Fonts.offset;
			if (current > target) {
				current = target;
			}
		} else if (current > target) {
			// Example: current 300, target 200, speed 100, offset 0 gives 300 - 10 = 290.
			current -= (current - target) * CameraConfig.speed / 1000 + Fonts.offset;
			if (current < target) {
				current = target;
			}
		}
		PropertyStore.storeCount = current;

		// Masking wraps the angle into 0..2047, so -1 becomes 2047.
		angle &= 0x7ff;

		current = CameraState.yaw;
		int delta = angle - current;
		// The difference is folded into -1024..1024 so the turn goes the shorter way: angle 10 and
		// yaw 2000 give -1990, which folds to 58.
		if (delta > 1024) {
			delta -= 2048;
		} else if (delta < -1024) {
			delta += 2048;
		}
		if (delta > 0) {
			current += Fonts.offset;
			current = Smoother.smooth(CameraConfig.speed, delta, 1000, current);
			// The mask wraps yaw back into 0..2047 after a step past either end.
			CameraState.yaw = current & 0x7ff;
		} else if (delta < 0) {
			current -= -delta * CameraConfig.speed / 1000 + Fonts.offset;
			CameraState.yaw = current & 0x7ff;
		}
		// The gap left after the step is folded the same way, so a crossing at the wrap point
		// reads correctly: yaw 10 past angle 5 gives -5, not -2043.
		int remaining = angle - CameraState.yaw;
		if (remaining > 1024) {
			remaining -= 2048;
		} else if (remaining < -1024) {
			remaining += 2048;
		}
		// snap to the target when the step went past it
		if (remaining < 0 && delta > 0 || remaining > 0 && delta < 0) {
			CameraState.yaw = angle;
		}
	}
}
