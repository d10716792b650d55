/*
 * Named build stages, each pairing a label with a numeric rank, exposed as four shared constants.
 */
package app.scene;

@Obfuscation.MemberAlias("nv")
public final class BuildStage {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lnv;")
    public static final BuildStage LIVE = new BuildStage("LIVE", 0);
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lnv;")
    public static final BuildStage BUILDLIVE = new BuildStage("BUILDLIVE", 3);
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lnv;")
    public static final BuildStage RC = new BuildStage("RC", 1);
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lnv;")
    public static final BuildStage WIP = new BuildStage("WIP", 2);

    @Obfuscation.MemberAlias("ab")
    public final String label;
    @Obfuscation.HashAnnotation(intValue = -1593654059)
    @Obfuscation.MemberAlias("au")
    public final int rank;

    public BuildStage(String label, int rank) {
        this.label = label;
        this.rank = rank;
    }
}
