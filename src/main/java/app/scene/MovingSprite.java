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

	/** Set once the flight has been aimed; until then the start follows the source actor. */
	public boolean finished;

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
		// TODO scene: the class keeps no slope, start offset or curve, so how the flight is aimed is not shown.
		throw new UnsupportedOperationException("TODO scene");
	}

	/** As above, with no target. */
	public MovingSprite(int graphicId, int level, int x, int y, int z, int startCycle, int endCycle, int slope, int startOffset, int curve, int endHeight) {
		this(graphicId, level, x, y, z, startCycle, endCycle, slope, startOffset, curve, 0, endHeight);
	}

	/** Aims the flight at (x, y, z) so that it arrives at endCycle, as seen at the given cycle. */
	public void setPosition(int x, int y, int z, int cycle) {
		// TODO scene: as the constructor: the launch values it aims with are not kept.
		throw new UnsupportedOperationException("TODO scene");
	}
}
