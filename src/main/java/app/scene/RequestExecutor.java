/*
 * Handles three separate jobs. It decodes one tile's terrain record from a byte stream into shared
 * scene arrays, runs requests on a one-thread pool, and fetches a slot from a registered
 * ComponentList. The pool holds one running and one queued task, and submitRequest checks for
 * queue space before submitting.
 */
package app.scene;

import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Obfuscation.MemberAlias("ay")
public final class RequestExecutor {

    /**
     * This thread factory is handed to the pool below, and it is built with a reference back to
     * this executor.
     */
    @Obfuscation.MemberAlias("ar")
    public final RequestThreadFactory callback;

    @Obfuscation.MemberAlias("ao")
    public final ThreadPoolExecutor executor;

    @Obfuscation.Descriptor(descriptor = "(Luj;IIIIIII)V")
    @Obfuscation.MemberAlias("aa")
    public static final void decodeTile(ByteReader reader, int plane, int x, int y, int baseX, int baseY, int hashSeed) {
        boolean inBounds = plane >= 0 && plane < 4 && x >= 0 && x < 104 && y >= 0 && y < 104;
        if (inBounds) {
            // Cleared here because only opcodes 50 to 81 set it again.
            SceneData.tileSettings[plane][x][y] = 0;
            while (true) {
                int opcode = reader.readUnsignedByte();
                if (opcode == 0) {
                    if (plane == 0) {
                        int xPos = baseX + 932731;
                        int yPos = baseY + 556238;
                        // Sums three noise samples weighted 1, 1/2 and 1/4 around a midpoint of
                        // 128.
                        int baseHeight = NoiseUtil.noise(45365 + xPos, 91923 + yPos, 4) - 128 + (NoiseUtil.noise(10294 + xPos, 37821 + yPos, 2) - 128 >> 1) + (NoiseUtil.noise(xPos, yPos, 1) - 128 >> 2);
                        // Scales the sum and clamps it to 10..60. A baseHeight of 0 gives 35,
                        // stored as -280; a baseHeight of -100 gives 5, raised to 10 and stored as
                        // -80.
                        int height = (int)((double)baseHeight * 0.3) + 35;
                        if (height < 10) {
                            height = 10;
                        } else if (height > 60) {
                            height = 60;
                        }
                        SceneData.tileFlags[0][x][y] = -height * 8;
                    } else {
                        // An upper plane with no explicit value is stored 240 below the plane
                        // under it.
                        SceneData.tileFlags[plane][x][y] = SceneData.tileFlags[plane - 1][x][y] - 240;
                    }
                    return;
                }

                if (opcode == 1) {
                    int yBase = reader.readUnsignedByte();
                    // A read value of 1 is treated as 0, so on upper planes the tile takes the
                    // same value as the plane below.
                    if (yBase == 1) {
                        yBase = 0;
                    }

                    if (plane == 0) {
                        SceneData.tileFlags[0][x][y] = -yBase * 8;
                    } else {
                        SceneData.tileFlags[plane][x][y] = SceneData.tileFlags[plane - 1][x][y] - yBase * 8;
                    }
                    return;
                }

                // Opcodes 2 to 49 carry a short plus two derived values; opcode 10 with hashSeed 3
                // stores (10 - 2) / 4 = 2 and (8 + 3) & 3 = 3. Opcodes 50 to 81 store opcode - 49
                // (60 gives 11), and opcodes from 82 up store opcode - 81. The loop then continues
                // to the next opcode.
                if (opcode <= 49) {
                    SceneLoader.tileHeights[plane][x][y] = (short)reader.readShort();
                    NetConfig.tileFlags[plane][x][y] = (byte)((opcode - 2) / 4);
                    Block.bytePlanes[plane][x][y] = (byte)(opcode - 2 + hashSeed & 3);
                } else if (opcode <= 81) {
                    SceneData.tileSettings[plane][x][y] = (byte)(opcode - 49);
                } else {
                    LocationGrid.tileFlags[plane][x][y] = (short)(opcode - 81);
                }
            }
        }

        // Tile outside the region: consume its data without storing it
        while (true) {
            int opcode = reader.readUnsignedByte();
            if (opcode == 0) {
                break;
            }

            // This loop must read exactly what the storing path reads: one byte after opcode 1,
            // one short for opcodes 2 to 49, and nothing otherwise. Otherwise the stream falls out
            // of step for the next tile.
            if (opcode == 1) {
                reader.readByte();
                break;
            }
            if (opcode <= 49) {
                reader.readShort();
            }
        }
    }

    public RequestExecutor() {
        this.callback = new RequestThreadFactory(this);
        // Sets one core and one maximum thread with a queue capacity of 1, so at most two requests
        // are held at once.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(1), this.callback);
    }

    @Obfuscation.Descriptor(descriptor = "(Lap;I)Laq;")
    @Obfuscation.MemberAlias("ah")
    public final ScriptRunner submitRequest(HttpRequest request) {
        // A full queue means the single worker is busy and one task is already waiting. The
        // request is then not submitted; a message goes to standard error and an empty
        // ScriptRunner is returned.
        if (this.executor.getQueue().remainingCapacity() > 0) {
            return new ScriptRunner(this.executor.submit(new ConnectionTask(request)));
        } else {
            System.err.println("REST thread pool queue is empty\r\nThread pool size " + this.executor.getCorePoolSize() + " Queue capacity " + 1);
            return new ScriptRunner();
        }
    }
    @Obfuscation.Descriptor(descriptor = "(IIB)Lco;")
    @Obfuscation.MemberAlias("ar")
    public static PlayerEntry getComponentSlot(int componentId, int slot) {
        // A componentId missing from the registry throws NullPointerException. A slot outside 0 to
        // count - 1 returns null instead of reading past the used entries.
        ComponentList holder = (ComponentList) ShadeUtil.registry.get(componentId);
        Objects.requireNonNull(holder);
        return slot >= 0 && slot < holder.count ? holder.slots[slot] : null;
    }
}
