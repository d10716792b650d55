/*
 * Caches two yes/no tests on the inherited world field in three-state fields. TileColours.tertiary
 * means not yet computed, TileColours.primary means true and TileColours.secondary means false.
 * Each test runs on the first call of its method, and later calls reuse the stored answer.
 */
package app.scene;

@Obfuscation.MemberAlias("rp")
public final class LocationState
        extends BaseNode {
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor="Lrw;")
    public TileColours primaryState;
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor="Lrw;")
    public TileColours secondaryState = this.primaryState = TileColours.tertiary;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor="(I)Z")
    public final boolean isPrimary() {
        if (this.primaryState == TileColours.tertiary) {
            // ArrayUtils.checker is consulted only while the state is unset, so later changes to
            // the checker or to world do not alter an answer already cached.
            this.primaryState = ArrayUtils.checker.primary.test(this.world) ? TileColours.primary : TileColours.secondary;
        }
        return this.primaryState == TileColours.primary;
    }

    @Obfuscation.MemberAlias("al")
    @Obfuscation.Descriptor(descriptor="(S)Z")
    public final boolean isSecondary() {
        if (this.secondaryState == TileColours.tertiary) {
            this.secondaryState = ArrayUtils.checker.secondary.test(this.world) ? TileColours.primary : TileColours.secondary;
        }
        return this.secondaryState == TileColours.primary;
    }
}
