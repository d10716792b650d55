/*
 * Maps seven body parts to fixed appearance-array indexes 0..6, kept in the final field index.
 */
package app.scene;

/**
 * The body parts of a player appearance and the appearance slot each one uses (ModelData.slotIds
 * lists them in kit body-part order). The slot numbers are this client's own layout of the
 * 12-slot appearance arrays; the server's appearance block must use the same one.
 */
public enum BodySlot {

    HAIR(0), JAW(1), TORSO(2), ARMS(3), HANDS(4), LEGS(5), FEET(6);

    public final int index;

    BodySlot(int index) {
        this.index = index;
    }
}
