package animation;

/**
 * One entry of the frame list that a SpriteAnimation is built with.
 */
public class Frame {
}
