/*
 * The shared state of animated scene actors, mostly public fields that update blocks fill and that
 * movement and overlay code read each cycle. The methods here queue timed effects: spot animations
 * keyed by slot, hitsplats in four slots that are reused, and health-bar changes inside one bar
 * per definition. applyOverlays merges the spot models that have started into the actor's model
 * when it is built. Start and expiry cycles are compared against ClientState2.cycle, the shared
 * clock, so every cycle value stored here uses that count.
 */
package app.scene;

/**
 * A moving thing in the scene: the base of players (Navigator) and NPCs (ActorState).
 * Holds the fine position (128 units per tile), the waypoint path, the current and movement
 * sequences with their frames, facing and turning, exact-move data, spot animations, the overhead
 * text and the hitmark and overlay state that EntityOverlayRenderer draws.
 */
@Obfuscation.MemberAlias("df")
public abstract class Actor extends SceneEntity {

    // Fine position, 128 units per tile.
    public int x;
    public int y;
    public int size = 1;
    public int orientation;
    public int targetOrientation;
    // Orientation units turned per cycle; no file sets it for an actor, so 32: a half turn in 32 cycles.
    // Navigator.turnSpeed (the player's slot) hides it: code typed Navigator (PlayerTable, BaseNode,
    // CacheFile) reads the slot, code typed Actor (PlayerTemplate.updateMovement) this field.
    public int turnSpeed = 32;
    public int turnCycles;
    public boolean instantTurn;
    // Model height of the last built model; overhead text and bars are drawn above it.
    public int modelHeight;

    // Waypoint path; index 0 holds the newest tile.
    public int[] pathX = new int[10];
    public int[] pathY = new int[10];
    /**
     * There is one speed entry per waypoint, parallel to pathX and pathY. The three arrays have
     * room for 10 waypoints.
     */
    public PlayerTemplate[] pathSpeeds = new PlayerTemplate[10];
    public int pathLength;
    public int queuedSteps;
    public int stalledCycles;

    // Sequences from the definition (-1 is none).
    public int readySequence = -1;
    public int turnLeftSequence = -1;
    public int turnRightSequence = -1;
    public int walkSequence = -1;
    public int walkBackSequence = -1;
    public int walkLeftSequence = -1;
    public int walkRightSequence = -1;
    public int runSequence = -1;
    public int runBackSequence = -1;
    public int runLeftSequence = -1;
    public int runRightSequence = -1;
    public int crawlSequence = -1;
    public int crawlBackSequence = -1;
    public int crawlLeftSequence = -1;
    public int crawlRightSequence = -1;

    // The current (action) sequence.
    public int sequence = -1;
    public int sequenceDelay;
    public int sequenceFrame;
    public int sequenceFrameCycle;
    public int sequenceLoopCount;
    public boolean sequenceStretches;

    // The movement sequence.
    public int movementSequence = -1;
    public int movementFrame;
    public int movementFrameCycle;
    public int movementLoopCount;

    // Exact move: from start tile to end tile between the two cycles.
    public int exactMoveStartX;
    public int exactMoveStartY;
    public int exactMoveEndX;
    public int exactMoveEndY;
    public int exactMoveStartCycle;
    public int exactMoveEndCycle;
    public int exactMoveDirection;

    // Facing: a target actor (NPC index, or 65536 + player index), a tile, or a direction.
    public int targetIndex = -1;
    public int facingTileX = -1;
    public int facingTileY = -1;
    public int facingDirection = -1;

    // Spot animations attached to this actor.
    public LinkList spotAnimations = new LinkList(4);
    /**
     * This count must match the number of entries in spotAnimations, because applyOverlays sizes
     * its part array from it. addHitsplat and clearSpotAnimations are the methods that keep the
     * two in step.
     */
    public int spotAnimationCount;

    // Recolour (tint) over a cycle window.
    public int recolorAmount;
    public int recolorStart;
    public int recolorEnd;
    public byte recolorHue;
    public byte recolorSaturation;
    public byte recolorLightness;

    // Overhead text.
    public String text;
    public int chatEffect;
    public int chatColor;
    public int chatTimer;
    public int[] chatCodes;
    public boolean chatSuppressed;
    public boolean chatFiltered;
    public int colorCode = -1;
    public boolean blocked;
    public boolean skipOverlay;

    // The health bars (HealthBar, one per definition), each with its queue of timed updates.
    public LinkedNodeList healthBars = new LinkedNodeList();
    public int lastTick;
    /**
     * These are four hitsplat slots held in parallel arrays that share an index. An expiry of -1
     * marks a slot never used. Since -1 is below any cycle from 0 up, such a slot always counts as
     * free.
     */
    public int[] overlayExpiry = new int[4];
    public int[] overlayVarbits = new int[4];
    public int[] overlayVarps = new int[4];
    public String[] overlayTexts = new String[4];
    public String[] overlayTexts2 = new String[4];

    // Update-block state.
    public int rawTarget;
    public int stateIndex;
    public int savedValue;
    public int pendingMove = -1;
    // The movement value the player list keeps for the slot while the player is out of view
    // (HttpMethod saves it, BaseNode restores it), unless pendingMove replaces it.
    public int defaultMove;
    /**
     * This holds the same value that refreshState gives targetIndex.
     */
    public int targetInfo;
    public int reserveX;
    public int reserveY;
    public int reserveA;
    public int reserveB;
    public byte reserveC;
    public byte reserveD;

    /**
     * All four slots start at -1, so every slot reads as free. The first hitsplats therefore take
     * slots 0, 1, 2 and 3 in turn before any slot is reused.
     */
    public Actor() {
        for (int i = 0; i < 4; ++i) {
            this.overlayExpiry[i] = -1;
            this.overlayVarbits[i] = -1;
            this.overlayVarps[i] = -1;
        }
    }

    /** Whether this actor has what it needs to build a model (a definition or an appearance). */
    public abstract boolean hasModel();

    /** Drops every spot animation. */
    public final void clearSpotAnimations() {
        // The count is reset together with the list, so applyOverlays never sizes its array for
        // spots that are gone.
        this.spotAnimations.clear();
        this.spotAnimationCount = 0;
    }

    /** Forgets the facing tile and direction once they have been applied. */
    public final void clearFacing() {
        this.facingTileX = -1;
        this.facingTileY = -1;
        this.facingDirection = -1;
    }

    /** Adds the spot animations to the built model. */
    public final LitModel applyOverlays(LitModel model) {
        // Each started spot (spot.height = start cycle) adds its definition's model at its frame
        // (spot.depth), raised by spot.width; null parts are skipped by the merge.
        if (this.spotAnimationCount == 0) {
            // With no spots the model is returned as it is, with no merge.
            return model;
        }
        // There is one place for the base model plus one per spot. The loop below also stops once
        // the array is full.
        LitModel[] parts = new LitModel[this.spotAnimationCount + 1];
        parts[0] = model;
        int count = 1;
        NodeIterator iterator = new NodeIterator(this.spotAnimations);
        // advance begins the walk and next continues it. Every entry is cast to Bounds, so
        // spotAnimations must hold Bounds only.
        for (Bounds spot = (Bounds) iterator.advance(); spot != null && count < parts.length; spot = (Bounds) iterator.next()) {
            // A spot id of -1 is skipped, and so is a spot whose start cycle lies ahead. For
            // example, a spot starting at cycle 205 is left out until ClientState2.cycle reaches
            // 205.
            if (spot.x != -1 && ClientState2.cycle >= spot.height) {
                LitModel spotModel = CacheLoader.loadItem(spot.x).buildFrameModel(spot.depth);
                if (spotModel != null) {
                    spotModel.translate(0, -spot.width, 0);
                    parts[count++] = spotModel;
                }
            }
        }
        // When every spot was skipped, the original model comes back unmerged. Otherwise a new
        // merged model is built, and any unfilled places at the end stay null.
        return count == 1 ? model : new LitModel(parts);
    }

    /**
     * Sets the spot animation of a slot (update mask 65536: slot, spot id, height &lt;&lt; 16 | delay):
     * a Bounds(id, height, start cycle, frame 0) keyed by slot, as PlayerTemplate steps it and
     * applyOverlays draws it. Id 65535 (the unsigned short's -1) only clears the slot.
     */
    public final void addHitsplat(int type, int amount, int secondType, int delay) {
        // The slot's old spot is unlinked first, so a slot never holds two spots and the count
        // stays right.
        Bounds old = (Bounds) this.spotAnimations.get(type);
        if (old != null) {
            old.unlink();
            --this.spotAnimationCount;
        }
        // With an id of 65535 the method stops after the removal. Any other id replaces the slot's
        // spot.
        if (amount != 65535) {
            // The start cycle is the current cycle plus delay, so a delay of 10 at cycle 500 shows
            // the spot from cycle 510.
            this.spotAnimations.put(new Bounds(amount, secondType, ClientState2.cycle + delay, 0), type);
            ++this.spotAnimationCount;
        }
    }

    /**
     * Queues a hitsplat (type first with amount second, and an optional second type third with
     * amount fourth) in one of the four overlay slots, as EntityOverlayRenderer reads them: it shows
     * from cycle + delay for its definition's duration. A free slot is taken, else the one that
     * ends first.
     */
    public final void addOverlayGroup(int first, int second, int third, int fourth, int cycle, int delay) {
        // The first slot whose expiry is already before cycle is taken at once. Otherwise slot
        // keeps the smallest expiry seen, with ties going to the lower index. For example,
        // expiries 50, 40, 60 and 45 at cycle 30 choose slot 1.
        int slot = 0;
        for (int i = 0; i < 4; ++i) {
            if (this.overlayExpiry[i] < cycle) {
                slot = i;
                break;
            }
            if (this.overlayExpiry[i] < this.overlayExpiry[slot]) {
                slot = i;
            }
        }
        // A negative first type loads no definition, so the duration is 0 and the slot expires at
        // cycle + delay.
        int duration = first >= 0 ? VarBitDefinition.loadDefinition(first).duration : 0;
        this.overlayVarbits[slot] = first;
        // Amounts are kept as decimal text, so 15 is stored as "15" and -2 as "-2".
        this.overlayTexts[slot] = Integer.toString(second);
        this.overlayVarps[slot] = third;
        this.overlayTexts2[slot] = Integer.toString(fourth);
        // For example, cycle 100, delay 5 and a duration of 70 give an expiry of 175. After that
        // the slot is free again for later hitsplats.
        this.overlayExpiry[slot] = cycle + delay + duration;
    }

    /**
     * Queues a health-bar change for bar definition id: from health last to health fourth over
     * second cycles, starting at cycle + third (a Region in the bar's HealthBar, as
     * EntityOverlayRenderer reads it). The bar is added on its first change.
     */
    public final void addOverlay(int id, int cycle, int second, int third, int fourth, int last) {
        // The bar is looked up before one is made, so an actor never holds two bars for the same
        // definition id.
        HealthBar bar = this.findHealthBar(id);
        if (bar == null) {
            bar = new HealthBar(ItemDefinitionLoader.loadItemDefinition(id));
            this.healthBars.addLast(bar);
        }
        // Each change is added at the end, so a bar's changes stay in the order they arrived.
        bar.entries.addLast(new Region(cycle + third, last, fourth, second));
    }

    /** Drops the health bar of definition id. */
    public final void removeOverlay(int id) {
        HealthBar bar = this.findHealthBar(id);
        if (bar != null) {
            // Unlinking removes the bar together with all its queued changes. An unknown id does
            // nothing.
            bar.unlink();
        }
    }

    private HealthBar findHealthBar(int id) {
        // Walks the list with its first and next calls and returns the first bar whose owner has
        // this id, or null when none does.
        for (HealthBar bar = (HealthBar) this.healthBars.first(); bar != null; bar = (HealthBar) this.healthBars.next()) {
            if (bar.owner.id == id) {
                return bar;
            }
        }
        return null;
    }

    /**
     * Applies update mask 4, the actor to face (savedValue, an unsigned short; the coding is a
     * guess, as no file shows it): 65535 is none, a value below 32768 an NPC index, any other
     * 32768 + a player slot. It becomes targetIndex in the coding PlayerTemplate.updateMovement
     * turns by (an NPC index, or 65536 + a player slot; -1 none), and targetInfo, what the player
     * list keeps for the slot while the player is out of view (HttpMethod, BaseNode).
     */
    public final void refreshState() {
        int value = this.savedValue;
        // Worked cases: 65535 gives -1, 100 stays 100 as an NPC index, and 32770 gives 32770 -
        // 32768 + 65536 = 65538, which is player slot 2.
        this.targetIndex = value == 65535 ? -1 : value < 32768 ? value : value - 32768 + 65536;
        this.targetInfo = this.targetIndex;
    }

    /** Script opcodes 3900-3999. */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
