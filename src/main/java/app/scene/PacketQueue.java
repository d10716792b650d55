package app.scene;

/**
 * A server packet kind (ConnectionHandler's current, last and second-last packet). The packet
 * table comes with the packet parser.
 */
@Obfuscation.MemberAlias("lu")
public final class PacketQueue {

	private PacketQueue() {
	}
}
