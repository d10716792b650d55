/*
 * Static holder for two archive references, several lists and four counters. The static block
 * creates the lists and zeroes the counters, but leaves pendingNodes null. flushLists copies
 * ClientState2.nextFrame into currentFrame and sets SessionState.debugMode; it does not touch the
 * lists.
 */
package app.scene;

import java.util.ArrayList;
import java.util.LinkedList;

@Obfuscation(alias = "mi")
public final class SceneLists {

	@Obfuscation(alias = "at", descriptor = "Lol;")
	public static Archive frameCacheA;

	@Obfuscation(alias = "ah", descriptor = "Lol;")
	public static Archive frameCacheB;

	@Obfuscation(alias = "ao")
	public static ArrayList pendingNodes;

	@Obfuscation(alias = "ab")
	public static LinkedList freeNodes;

	@Obfuscation(alias = "au")
	public static ArrayList tempListA;

	@Obfuscation(alias = "aa")
	public static ArrayList tempListB;

	@Obfuscation(alias = "ac")
	public static ArrayList requestQueue;

	@Obfuscation(alias = "al")
	public static final ArrayList callbacks;

	@Obfuscation(alias = "az", intValue = -672369681)
	public static int tickA;

	@Obfuscation(alias = "ap", intValue = 17907139)
	public static int tickB;

	@Obfuscation(alias = "av", intValue = 1543808519)
	public static int tickC;

	@Obfuscation(alias = "ax", intValue = -1137860643)
	public static int tickD;

	static {
		freeNodes = new LinkedList();
		// A capacity of 3 only sizes the initial storage; the lists still grow as needed.
		tempListA = new ArrayList(3);
		tempListB = new ArrayList(3);
		requestQueue = new ArrayList();
		callbacks = new ArrayList();
		tickA = 0;
		tickB = 0;
		tickC = 0;
		tickD = 0;
	}

	@Obfuscation(alias = "nh", descriptor = "(I)V")
	public static final void flushLists() {
		// Overwrites currentFrame unconditionally, even when the two values are already equal.
		ClientState2.currentFrame = ClientState2.nextFrame;
		SessionState.debugMode = true;
	}
}
