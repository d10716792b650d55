package app.scene;

/** A shaped (overlay) ground tile of the scene, as Mob.moveState holds it; Scene.addTile creates it. */
@Obfuscation.MemberAlias("kl")
public final class MoveState {

    public MoveState() {
    }
}
