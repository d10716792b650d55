package app.scene;

@Obfuscation.MemberAlias("rp")
public final class LocationState
        extends BaseNode {
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor="Lrw;")
    public TileColours primaryState;
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor="Lrw;")
    public TileColours secondaryState = this.primaryState = TileColours.UNKNOWN;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor="(I)Z")
    public final boolean isPrimary() {
        if (this.primaryState == TileColours.UNKNOWN) {
            this.primaryState = ArrayUtils.checker.primary.test(this.id) ? TileColours.YES : TileColours.NO;
        }
        return this.primaryState == TileColours.YES;
    }

    @Obfuscation.MemberAlias("al")
    @Obfuscation.Descriptor(descriptor="(S)Z")
    public final boolean isSecondary() {
        if (this.secondaryState == TileColours.UNKNOWN) {
            this.secondaryState = ArrayUtils.checker.secondary.test(this.id) ? TileColours.YES : TileColours.NO;
        }
        return this.secondaryState == TileColours.YES;
    }
}
