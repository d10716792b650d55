/*
 * Static tables indexed by player slot, 0 to 2047, plus a decoder for the full player list at the
 * start of a bit-packed update. readPlayers places the local player from a 30-bit value and makes
 * it the only queued entry. It then packs 18 bits for every other slot into positions and puts
 * those slots on freeList. It must run between syncBitPosition and alignToByte on the same buffer.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("ev")
public final class PlayerTable {

    @HashAnnotation(intValue = 1718820051)
    @MemberAlias("ax")
    public static int lastTick;
    @Descriptor(descriptor = "Ltl;")
    @MemberAlias("re")
    public static VarTypeLoader connection;
    @MemberAlias("ar")
    public static byte[] flags;
    @MemberAlias("ao")
    @Descriptor(descriptor = "[Liz;")
    public static PlayerTemplate[] players;
    @Descriptor(descriptor = "[Luj;")
    @MemberAlias("ab")
    public static ByteReader[] buffers;
    @HashAnnotation(intValue = -1055695101)
    @MemberAlias("au")
    public static int activeCount;
    @MemberAlias("aa")
    public static int[] queue;
    @MemberAlias("al")
    public static int[] freeList;
    @HashAnnotation(intValue = 1867979841)
    @MemberAlias("ac")
    public static int freeCount;
    @MemberAlias("az")
    public static int[] positions;
    @MemberAlias("ap")
    public static int[] moveSteps;
    @MemberAlias("av")
    public static int[] targets;
    @MemberAlias("as")
    public static int[] lastSeen;
    @MemberAlias("ay")
    @Descriptor(descriptor = "Luj;")
    public static ByteReader cacheBuffer;

    static {
        flags = new byte[2048];
        players = new PlayerTemplate[2048];
        buffers = new ByteReader[2048];
        queue = new int[2048];
        freeList = new int[2048];
        positions = new int[2048];
        moveSteps = new int[2048];
        targets = new int[2048];
        lastSeen = new int[2048];
        cacheBuffer = new ByteReader(new byte[5000]);
    }

    @Descriptor(descriptor = "(Luo;I)V")
    @MemberAlias("at")
    public static final void readPlayers(BitBuffer buffer) {
        buffer.syncBitPosition();
        int localIndex = ClientState2.localPlayerIndex;
        Navigator entity = ClientState2.players[localIndex] = new Navigator();
        CombatLevels.localPlayer = entity;
        entity.turnSpeed = localIndex;
        // The top 2 bits hold moveSpeed, bits 14 to 27 hold x and bits 0 to 13 hold z.
        int type = buffer.readBits(30);
        byte moveSpeed = (byte) (type >> 28);
        int x = type >> 14 & 16383;
        int z = type & 16383;
        entity.pathX[0] = x - ClientConstants.baseX;
        // Shifting by 7 scales a tile to 128 fine units; the size factor shifted by 6 adds 64 per
        // unit. Tile 10 with factor 1 gives 1280 + 64 = 1344.
        entity.x = (entity.pathX[0] << 7) + (entity.getSizeFactor() << 6);
        entity.pathY[0] = z - ColorSettings.revision;
        entity.y = (entity.pathY[0] << 7) + (entity.getSizeFactor() << 6);
        entity.moveSpeed = moveSpeed;
        ClientState.timer = moveSpeed;
        // A stored buffer for this slot is applied to the new entity when present.
        if (buffers[localIndex] != null) {
            entity.readFromStream(buffers[localIndex]);
        }

        // The local player becomes the only active entry, and the free list is emptied before it
        // is refilled.
        queue[0] = localIndex;
        activeCount = 1;
        flags[localIndex] = 0;
        freeCount = 0;

        for (int playerIndex = 1; playerIndex < 2048; ++playerIndex) {
            if (localIndex != playerIndex) {
                // 18 packed bits per other player, the top bits land at << 28
                int y = buffer.readBits(18);
                int _positions = y & 255;
                int _moveSteps = y >> 8 & 255;
                int _targets = y >> 16;
                int k = _targets << 28;
                int _lastSeen = _moveSteps << 14;
                // The same field layout as the local 30-bit value: y = 0x2050A stores (2 << 28) +
                // (5 << 14) + 10.
                positions[playerIndex] = k + _lastSeen + _positions;
                moveSteps[playerIndex] = 0;
                // -1 marks no target; each non-local slot is appended to freeList.
                targets[playerIndex] = -1;
                freeList[freeCount++] = playerIndex;
                flags[playerIndex] = 0;
            }
        }

        // Returns to a byte boundary so later byte reads line up.
        buffer.alignToByte();
    }
}
