/*
 * Runs two script opcodes on the int rows in SceneLoader.cacheRows: 8000 sorts a row and 8001
 * shuffles it. Operands are popped from SceneLoader.indexBuffer by lowering
 * WidgetCache.stackPointer, and SceneLoader.bufferSizes gives each row's live length. Returns 1
 * when handled and 2 for any other opcode.
 */
package app.scene;

import java.util.Random;

@Obfuscation.MemberAlias("lf")
public final class ArrayOps {

    @Obfuscation.MemberAlias("cv")
    @Obfuscation.Descriptor(descriptor = "(ILdt;ZI)I")
    public static int runArrayOp(int opcode) {
        if (opcode == 8000) {
            WidgetCache.stackPointer--;
            int val = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int size = SceneLoader.bufferSizes[val];
            ArraySorter.sort(SceneLoader.cacheRows[val], new int[size], 0, size - 1);
            return 1;
        } else if (opcode == 8001) {
            WidgetCache.stackPointer -= 3;
            int idx = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int seedHi = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            int seedLo = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            int len = SceneLoader.bufferSizes[idx];
            if (len <= 1) {
                return 1;
            }
            int[] arr = SceneLoader.cacheRows[idx];
            // A seed pair of zero means no fixed order was asked for, so two fresh random seeds
            // are drawn.
            if (seedHi == 0 && seedLo == 0) {
                seedHi = (int) (Math.random() * 2.147483647E9);
                seedLo = (int) (Math.random() * 2.147483647E9);
            }
            Random rng = new Random(seedLo | (long) seedHi << 32);
            // Fisher-Yates from the end: with len 3 it swaps index 2 with one of 0..2, then index
            // 1 with one of 0..1.
            while (--len > 0) {
                int j = rng.nextInt(len + 1);
                if (len != j) {
                    int swap = arr[len];
                    arr[len] = arr[j];
                    arr[j] = swap;
                }
            }
            return 1;
        }
        return 2;
    }
}
