/*
 * Raises a fade target's volume toward its target volume over repeated isReady calls, one step per
 * call, and reports when it is finished. The constructor picks the target from one of two shared
 * scene lists. isReady then marks the target active, pushes each new volume to its synth, and
 * clears active once the target volume is reached or the synth is not ready.
 */
package app.scene;

@Obfuscation.MemberAlias("qt")
public final class FadeInTask extends Task {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lmt;")
    public FadeState target = null;
    @Obfuscation.HashAnnotation(intValue = -204248099)
    @Obfuscation.MemberAlias("ah")
    public int stepSize = 0;

    @Obfuscation.Descriptor(descriptor = "(Lql;IZI)V")
    public FadeInTask(int index, boolean fromFreeNodes, int stepCount) {
        super(null);
        this.errorCode = "FadeInTask";
        // A negative index leaves both target null and stepSize 0. An out-of-range index leaves
        // only target null. isReady treats a null target as already finished.
        if (index >= 0) {
            if (fromFreeNodes && index < SceneLists.freeNodes.size()) {
                this.target = (FadeState)SceneLists.freeNodes.get(index);
            } else if (!fromFreeNodes && index < SceneLists.tempListA.size()) {
                this.target = (FadeState)SceneLists.tempListA.get(index);
            }

            this.stepSize = stepCount;
        }

    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final boolean isReady() {
        if (this.target == null) {
            return true;
        } else if (this.target.synth == null) {
            return true;
        } else {
            this.target.active = true;

            try {
                if (this.target.volume >= (float)this.target.targetVolume || !this.target.synth.isReady()) {
                    this.target.active = false;
                    return true;
                }

                float step;
                // A stepSize of 0 gives step 0, which the next lines turn into one jump to full
                // volume. Otherwise, targetVolume 100 and stepSize 4 give 25 per call, so 100 is
                // reached on the fourth call and the fifth call reports done.
                if (this.stepSize == 0) {
                    step = (float)this.stepSize;
                } else {
                    step = (float)this.target.targetVolume / (float)this.stepSize;
                }

                FadeState state = this.target;
                state.volume += step == 0.0F ? (float)this.target.targetVolume : step;
                // Clamping keeps uneven float steps from overshooting the target volume.
                if (this.target.volume > (float)this.target.targetVolume) {
                    this.target.volume = (float)this.target.targetVolume;
                }

                this.target.synth.setVolume((int)this.target.volume);
            } catch (Exception e) {
                this.fail(e.getMessage());
                return true;
            }

            return false;
        }
    }

}
