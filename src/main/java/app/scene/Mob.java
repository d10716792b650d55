/*
 * Holds position, health, movement flags, timing counters, a link to another Mob, and references
 * to stats, world, animator, path, movement-state and location objects, all as a cache node. The
 * constructor sets only the position. Every other field keeps its default or its initial
 * allocation until other code fills it.
 */
package app.scene;

@Obfuscation.MemberAlias("kv")
public final class Mob extends CacheNode {

   @Obfuscation.HashAnnotation(intValue = 740733941)
   @Obfuscation.MemberAlias("ap")
   public int health;

   @Obfuscation.HashAnnotation(intValue = -1756345945)
   @Obfuscation.MemberAlias("ay")
   public int maxHealth;

   @Obfuscation.MemberAlias("ak")
   public boolean isMoving;

   @Obfuscation.MemberAlias("aj")
   public boolean isRunning;

   @Obfuscation.MemberAlias("am")
   public boolean isVisible;

   @Obfuscation.HashAnnotation(intValue = -321826469)
   @Obfuscation.MemberAlias("aq")
   public int hitMask;

   @Obfuscation.HashAnnotation(intValue = -675199519)
   @Obfuscation.MemberAlias("ai")
   public int lastTick;

   @Obfuscation.HashAnnotation(intValue = 84209581)
   @Obfuscation.MemberAlias("aw")
   public int walkSteps;

   @Obfuscation.HashAnnotation(intValue = -2116343905)
   @Obfuscation.MemberAlias("ae")
   public int stepDelay;

   @Obfuscation.MemberAlias("an")
   @Obfuscation.Descriptor(descriptor = "Lkv;")
   public Mob next;

   @Obfuscation.MemberAlias("al")
   @Obfuscation.Descriptor(descriptor = "Lkm;")
   public EventSlot stats;

   @Obfuscation.MemberAlias("az")
   @Obfuscation.Descriptor(descriptor = "Lkj;")
   public ClientState world;

   /**
    * actions and actionArgs are each allocated with five slots and actionCount starts at 0;
    * nothing in this class keeps the count within the array length.
    */
   @Obfuscation.MemberAlias("av")
   @Obfuscation.Descriptor(descriptor = "[Lle;")
   public ScriptFrame[] actions = new ScriptFrame[5];

   @Obfuscation.MemberAlias("ax")
   public int[] actionArgs = new int[5];

   @Obfuscation.HashAnnotation(intValue = -227378737)
   @Obfuscation.MemberAlias("as")
   public int actionCount = 0;

   @Obfuscation.HashAnnotation(intValue = 1305070591)
   @Obfuscation.MemberAlias("ao")
   public int startX;

   @Obfuscation.HashAnnotation(intValue = -953310759)
   @Obfuscation.MemberAlias("ar")
   public int z;

   @Obfuscation.HashAnnotation(intValue = -794250693)
   @Obfuscation.MemberAlias("ah")
   public int y;

   @Obfuscation.HashAnnotation(intValue = -1542161315)
   @Obfuscation.MemberAlias("at")
   public int x;

   @Obfuscation.MemberAlias("ac")
   @Obfuscation.Descriptor(descriptor = "Llj;")
   public SpriteFrame animator;

   @Obfuscation.MemberAlias("ab")
   @Obfuscation.Descriptor(descriptor = "Lke;")
   public PathSegment pathSegment;

   @Obfuscation.MemberAlias("au")
   @Obfuscation.Descriptor(descriptor = "Lkl;")
   public MoveState moveState;

   @Obfuscation.MemberAlias("aa")
   @Obfuscation.Descriptor(descriptor = "Llv;")
   public ObjectNode2 location;

   /** The lowest level from which this tile is drawn (SceneBuilder sets it from the bridge and roof flags). */
   public int renderLevel;

   public Mob(int x, int y, int z) {
      this.x = x;
      // startX keeps the x given at construction even after x later changes; y and z have no such
      // copy.
      this.startX = x;
      this.y = y;
      this.z = z;
   }
}
