/*
 * Executes one script opcode from the 3300 range against a shared int stack in
 * SceneLoader.indexBuffer, with WidgetCache.stackPointer as the index of the next free slot. Each
 * handled opcode pops its operands, pushes one result read from client state or a lookup helper,
 * and returns 1. An unknown opcode returns 2 and leaves the stack untouched.
 */
package app.scene;

@Obfuscation.MemberAlias("rj")
public final class ScriptOpcodes3 {


    @Obfuscation.Descriptor(descriptor = "(ILdt;ZB)I")
    @Obfuscation.MemberAlias("be")
    public static int executeOpcode(int opcode) {
        int value;
        int key;
        if (opcode == 3300) {
            SceneLoader.indexBuffer[(++WidgetCache.stackPointer) - 1] = Client.modeValue;
            return 1;
        } else if (opcode == 3301) {
            // Pops two values: with stackPointer 5, key comes from slot 3 and value from slot 4,
            // the result is written to slot 3, and stackPointer ends at 4.
            WidgetCache.stackPointer -= 2;
            key = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            SceneLoader.indexBuffer[(++WidgetCache.stackPointer) - 1] = TableLookup.lookup(key, value);
            return 1;
        } else if (opcode == 3302) {
            WidgetCache.stackPointer -= 2;
            key = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = IntArrayCache.getArrayValue(key, value);
            return 1;
        } else if (opcode == 3303) {
            WidgetCache.stackPointer -= 2;
            key = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = KeyBindings.sumWeights(key, value);
            return 1;
        } else if (opcode == 3304) {
            // Looks up a SharedResources definition by id, decoding and caching it on first use,
            // and pushes its flags. The slot is reserved before the lookup and filled at the end.
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            int slot = ++WidgetCache.stackPointer - 1;
            BoxStyle plain = BoxStyle.plain;
            long cacheKey = key;
            SharedResources defs = (SharedResources)SharedResources.smallCache.get(cacheKey);
            if (defs == null) {
                // Not cached yet: decode the definition from group 5
                byte[] data = SharedResources.sharedConfig.getFile(5, key, null);
                defs = new SharedResources();
                // When there is no file data, a default definition is still cached, so later calls
                // skip the file lookup.
                if (data != null) {
                    ByteReader reader = new ByteReader(data);
                    while (true) {
                        // The record is a list of code bytes ended by 0. Only code 2 carries data
                        // (one unsigned byte of flags); any other code is consumed with no
                        // payload.
                        int code = reader.readByte();
                        if (code == 0) {
                            break;
                        }
                        if (code == 2) {
                            defs.flags = reader.readUnsignedByte();
                        }
                    }
                }
                SharedResources.smallCache.put(defs, cacheKey);
            }
            SceneLoader.indexBuffer[slot] = defs.flags;
            return 1;
        } else if (opcode == 3305) {
            // Opcodes 3305 to 3307 index per-skill arrays by the popped id; an id outside the
            // array throws ArrayIndexOutOfBoundsException.
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.skillLevels[key];
            return 1;
        } else if (opcode == 3306) {
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.skillBaseLevels[key];
            return 1;
        } else if (opcode == 3307) {
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.skillExperience[key];
            return 1;
        } else if (opcode == 3308) {
            // Packs a position into one int: tile x (actor.x >> 7 plus ClientConstants.baseX) goes
            // in bits 14 to 27, tile y plus ColorSettings.revision in bits 0 to 13, and
            // ClientState.timer from bit 28 up. Tile x 3200, y 3200 and timer 0 give (3200 << 14)
            // + 3200 = 52432000.
            key = ClientState.timer;
            Actor actor = CombatLevels.localPlayer;
            int baseX = (actor.x >> 7) + ClientConstants.baseX;
            int baseY = (actor.y >> 7) + ColorSettings.revision;
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = (baseX << 14) + baseY + (key << 28);
            return 1;
        } else if (opcode == 3309) {
            // Opcodes 3309 to 3311 unpack that format: bits 14 to 27, the arithmetic shift >> 28
            // (negative when bit 31 is set), and the low 14 bits. 52432000 yields 3200, 0 and
            // 3200.
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = key >> 14 & 16383;
            return 1;
        } else if (opcode == 3310) {
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = key >> 28;
            return 1;
        } else if (opcode == 3311) {
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = key & 16383;
            return 1;
        } else if (opcode == 3312) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.loggedIn ? 1 : 0;
            return 1;
        } else if (opcode == 3313) {
            // Opcodes 3313 to 3315 repeat 3301 to 3303 with 32768 added to the first operand
            // before the lookup.
            WidgetCache.stackPointer -= 2;
            key = 32768 + SceneLoader.indexBuffer[WidgetCache.stackPointer];
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = TableLookup.lookup(key, value);
            return 1;
        } else if (opcode == 3314) {
            WidgetCache.stackPointer -= 2;
            key = 32768 + SceneLoader.indexBuffer[WidgetCache.stackPointer];
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = IntArrayCache.getArrayValue(key, value);
            return 1;
        } else if (opcode == 3315) {
            WidgetCache.stackPointer -= 2;
            key = 32768 + SceneLoader.indexBuffer[WidgetCache.stackPointer];
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = KeyBindings.sumWeights(key, value);
            return 1;
        } else if (opcode == 3316) {
            // A rankCount below 2 reports 0.
            if (Client.rankCount >= 2) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.rankCount;
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
            }
            return 1;
        } else if (opcode == 3317) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.worldId;
            return 1;
        } else if (opcode == 3318) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.sessionId;
            return 1;
        } else if (opcode == 3321) {
            // Pushes runEnergy divided by 100 and truncated, so 9950 gives 99; opcode 3331 pushes
            // the raw value.
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.runEnergy / 100;
            return 1;
        } else if (opcode == 3322) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.weight;
            return 1;
        } else if (opcode == 3323) {
            if (Client.busy) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 1;
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
            }
            return 1;
        } else if (opcode == 3324) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.cameraMode;
            return 1;
        } else if (opcode == 3325) {
            WidgetCache.stackPointer -= 4;
            // Rebuilds a packed value from four popped values. The first-pushed value lands in
            // bits 0 to 13, the second is shifted to bit 14, the third to bit 28, and the fourth
            // is added unshifted. Inputs 3200, 3200, 0, 0 rebuild 52432000.
            key = SceneLoader.indexBuffer[WidgetCache.stackPointer] + (SceneLoader.indexBuffer[WidgetCache.stackPointer + 1] << 14) + (SceneLoader.indexBuffer[WidgetCache.stackPointer + 2] << 28) + SceneLoader.indexBuffer[WidgetCache.stackPointer + 3];
            SceneLoader.indexBuffer[(++WidgetCache.stackPointer) - 1] = key;
            return 1;
        } else if (opcode == 3326) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.cameraPitch;
            return 1;
        } else if (opcode == 3327) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.cameraYaw;
            return 1;
        } else if (opcode == 3331) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.runEnergy;
            return 1;
        } else if (opcode == 3332) {
            key = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Client.skillTable[key];
            return 1;
        } else {
            // Not one of this handler's opcodes, so nothing was popped or pushed.
            return 2;
        }
    }
}
