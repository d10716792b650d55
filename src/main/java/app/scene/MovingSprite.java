/*
 * Models a projectile's flight as plain mutable state. The constructor stores the launch point,
 * timing, aim values and target, and loads the flight animation. setPosition is given a target
 * point and the current cycle. It fixes the start position while not yet launched, then solves the
 * ground velocity, vertical speed and gravity that bring the projectile to the target at endCycle.
 * getHandler builds the model shown for the current frame.
 */
package app.scene;

/**
 * A spot animation in flight between two points (a projectile): it moves with a constant ground
 * velocity and falls with gravity, from startCycle to endCycle, on one level. ModelData advances
 * it every frame and hands it to the scene to draw.
 */
public final class MovingSprite extends SceneEntity {

	/** Second camera-height global written by ModelData's camera step. */
	public static int cameraZ;

	public int level;

	public int startCycle;

	public int endCycle;

	/** Set after the flight's first step (ModelData); until then the start follows the source. */
	public boolean launched;

	/** Source actor: index + 1 of an NPC, or -(slot + 1) of a player; 0 for none. */
	public int pathCommand;

	/** Target actor, coded like pathCommand. */
	public int followCommand;

	public int tileX;

	public int tileY;

	public int worldX;

	public int worldY;

	public int worldZ;

	public int heightOffset;

	public double posX;

	public double posY;

	public double posZ;

	public double velX;

	public double velY;

	public double velZ;

	public double gravity;

	public double horizontalSpeed;

	public int yaw;

	public int pitch;

	/** The spot animation (CacheLoader.loadItem) that flies. */
	public int graphicId;

	/** Height (z, growing downwards) at the launch point. */
	public int startZ;

	/** Launch angle above the ground, in 256ths of a turn. */
	public int slope;

	/** Distance (fine units) from the launch point, towards the target, where the flight starts. */
	public int startOffset;

	/** The animation played while flying, or null. */
	public FrameData2 path;

	public int frameIndex;

	public int frameTime;

	/**
	 * A projectile of the given graphic on a plane, starting at (x, y, z) between startCycle and
	 * endCycle, with its slope, start offset, curve, target (index, 0 for none) and end height
	 * (zone updates in game.WidgetTrigger).
	 */
	public MovingSprite(int graphicId, int level, int x, int y, int z, int startCycle, int endCycle, int slope, int startOffset, int curve, int targetIndex, int endHeight) {
		// Keeps the launch point (tileX/tileY, startZ) and the aiming values; the target actor is
		// followed (followCommand, coded as pathCommand) and aimed at endHeight above its ground.
		// The flight's animation is the spot animation's sequence. curve is not kept: the slope and
		// the end point already fix the arc (a guess: no file shows a use for it).
		this.graphicId = graphicId;
		this.level = level;
		this.tileX = x;
		this.tileY = y;
		this.startZ = z;
		this.startCycle = startCycle;
		this.endCycle = endCycle;
		this.slope = slope;
		this.startOffset = startOffset;
		this.followCommand = targetIndex;
		this.heightOffset = endHeight;
		// The spot animation's modelIndex is used as the sequence id. A value of -1 leaves path
		// null, and getHandler then asks for frame -1.
		int sequence = CacheLoader.loadItem(graphicId).modelIndex;
		if (sequence != -1) {
			this.path = ModelCache2.getFrameData(sequence);
		}
	}

	/** As above, with no target. */
	public MovingSprite(int graphicId, int level, int x, int y, int z, int startCycle, int endCycle, int slope, int startOffset, int curve, int endHeight) {
		this(graphicId, level, x, y, z, startCycle, endCycle, slope, startOffset, curve, 0, endHeight);
	}

	/** Aims the flight at (x, y, z) so that it arrives at endCycle, as seen at the given cycle. */
	public void setPosition(int x, int y, int z, int cycle) {
		// Before the first step the flight starts startOffset units from the launch point towards
		// the target, at the launch height, rising at the slope (256ths of a turn above the
		// ground; z grows downwards). The ground velocity covers the rest in the steps left up to
		// and including endCycle, and gravity is what brings the height to z in those steps
		// (ModelData integrates z += v t + g t^2 / 2). Later aims keep the position and the
		// vertical speed.
		this.worldX = x;
		this.worldY = y;
		this.worldZ = z;
		// This method only reads launched and never sets it, so until another step sets the flag,
		// each aim recomputes the start position.
		if (!this.launched) {
			double dx = x - this.tileX;
			double dy = y - this.tileY;
			double distance = Math.sqrt(dx * dx + dy * dy);
			// Example: launch (0, 0), target (300, 400), startOffset 50 gives distance 500, so the
			// start is (30, 40). A target on the launch point keeps the start there and avoids
			// dividing by zero.
			this.posX = distance == 0.0 ? this.tileX : this.tileX + dx * this.startOffset / distance;
			this.posY = distance == 0.0 ? this.tileY : this.tileY + dy * this.startOffset / distance;
			this.posZ = this.startZ;
		}
		// Counts the cycles left, including endCycle: cycle 10 with endCycle 19 gives 10 steps.
		// When cycle is endCycle + 1, steps is 0 and the divisions yield non-finite doubles.
		double steps = this.endCycle + 1 - cycle;
		this.velX = (x - this.posX) / steps;
		this.velY = (y - this.posY) / steps;
		// Ground distance covered per cycle, the magnitude of the two velocity components.
		this.horizontalSpeed = Math.sqrt(this.velX * this.velX + this.velY * this.velY);
		if (!this.launched) {
			// slope is in 256ths of a turn, so slope * PI / 128 is in radians. Slope 32 gives 45
			// degrees, making velZ equal to -horizontalSpeed; it is negative because z grows
			// downwards.
			this.velZ = -this.horizontalSpeed * Math.tan(this.slope * Math.PI / 128.0);
		}
		// Solves z = posZ + velZ * t + gravity * t^2 / 2 for gravity at t = steps. Example: posZ
		// 0, velZ -5, steps 10 and z 0 give gravity 2 * 50 / 100 = 1.
		this.gravity = 2.0 * (z - this.posZ - this.velZ * steps) / (steps * steps);
	}

	/** The spot animation's model at the flight's frame (its base model when it has no sequence). */
	@Override
	public LitModel getHandler() {
		ActorModel graphic = CacheLoader.loadItem(this.graphicId);
		// Returns null, rather than building a frame model, when the spot animation's base model
		// cannot be built.
		if (graphic.buildBaseModel() == null) {
			return null;
		}
		// With no flight animation, frameIndex is ignored and -1 is passed.
		return graphic.buildFrameModel(this.path != null ? this.frameIndex : -1);
	}
}
