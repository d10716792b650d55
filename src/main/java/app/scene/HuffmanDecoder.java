/*
 * Decodes Huffman-coded bytes from a table of per-symbol code lengths of up to 32 bits. The
 * constructor assigns each symbol a code, left-aligned in an int, and inserts it into codeTree.
 * codeTree is a flat array tree: a 0 bit steps to the next index and a 1 bit jumps to the index
 * stored at the node. A leaf holds ~symbol, so it is negative. decode walks this tree over the
 * input bits, and parseDecimal is a plain radix-10 parse.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("nh")
public final class HuffmanDecoder {

    @MemberAlias("at")
    public int[] codeIndex;

    @MemberAlias("ah")
    public byte[] codeLengths;

    @MemberAlias("ar")
    public int[] codeTree;

    /**
     * Example with lengths {1, 1}: symbol 0 gets code 0, and its 0 bit leads to node 1, which
     * holds ~0 = -1. Symbol 1 gets code 0x80000000; node 0 is set to point to 2, and node 2 holds
     * ~1 = -2. A stored value of 0 means an unset pointer, which works because index 0 is the root
     * and is never a jump target.
     */
    public HuffmanDecoder(byte[] lengths) {
        this.codeIndex = new int[lengths.length];
        this.codeLengths = lengths;

        // nextCodes[len] holds the next free code of that length, left-aligned. Its size of 33
        // covers lengths 1 to 32.
        int[] nextCodes = new int[33];
        this.codeTree = new int[8];
        int nodeCount = 0;

        int code;
        for (int symbol = 0; symbol < lengths.length; ++symbol) {
            int length = lengths[symbol];
            if (length != 0) {
                int bit = 1 << 32 - length;
                code = nextCodes[length];
                this.codeIndex[symbol] = code;
                int nextCode;
                // If this length's lowest bit is free, the next code sets it, and shorter lengths
                // that pointed at the same code move on too. Otherwise the next code is taken from
                // one length shorter.
                if ((code & bit) == 0) {
                    nextCode = code | bit;

                    for (int shorter = length - 1; shorter >= 1; --shorter) {
                        int shorterCode = nextCodes[shorter];
                        if (code != shorterCode) {
                            break;
                        }

                        int shorterBit = 1 << 32 - shorter;
                        if ((shorterCode & shorterBit) != 0) {
                            nextCodes[shorter] = nextCodes[shorter - 1];
                            break;
                        }

                        nextCodes[shorter] = shorterCode | shorterBit;
                    }
                } else {
                    nextCode = nextCodes[length - 1];
                }

                nextCodes[length] = nextCode;

                // Longer lengths whose next code was the one just used move to the same successor,
                // so a longer code never repeats a shorter code's prefix.
                for (int longer = length + 1; longer <= 32; ++longer) {
                    if (code == nextCodes[longer]) {
                        nextCodes[longer] = nextCode;
                    }
                }

                int node = 0;

                for (int bitIndex = 0; bitIndex < length; ++bitIndex) {
                    if ((Integer.MIN_VALUE >>> bitIndex & code) != 0) {
                        if (this.codeTree[node] == 0) {
                            this.codeTree[node] = nodeCount;
                        }

                        node = this.codeTree[node];
                    } else {
                        ++node;
                    }

                    // The tree doubles whenever a step lands past its end, copying the existing
                    // nodes.
                    if (node >= this.codeTree.length) {
                        int[] grown = new int[this.codeTree.length * 2];

                        for (int copyIndex = 0; copyIndex < this.codeTree.length; ++copyIndex) {
                            grown[copyIndex] = this.codeTree[copyIndex];
                        }

                        this.codeTree = grown;
                    }
                }

                this.codeTree[node] = ~symbol;
                // nodeCount is the next free slot, where a new 1-branch target is placed.
                if (node >= nodeCount) {
                    nodeCount = node + 1;
                }
            }
        }
    }

    @MemberAlias("ao")
    @Descriptor(descriptor = "(Ljava/lang/CharSequence;S)I")
    public static int parseDecimal(CharSequence text) {
        return ActorState.parseRadix(text, 10);
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "([BI[BIII)I")
    public final int decode(byte[] src, int srcOffset, byte[] destination, int offset) {
        int end = offset + 0;
        int written = 0;
        if (offset == 0) {
            return written;
        } else {
            int sourceOffset = srcOffset;
            int index = 0;

            // walks the code tree one bit at a time, most significant bit first
            while (true) {
                byte current = src[sourceOffset];
                // Bit 7 is tested through the sign of the byte. The following blocks test bits 6
                // down to 0, unrolled, each resetting to the root after a leaf.
                if (current < 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                int entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 64) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 32) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 16) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 8) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 4) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 2) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                if ((current & 1) != 0) {
                    index = this.codeTree[index];
                } else {
                    ++index;
                }

                entry = this.codeTree[index];
                if (entry < 0) {
                    destination[written++] = (byte) ~entry;
                    if (written >= end) {
                        break;
                    }

                    index = 0;
                }

                ++sourceOffset;
            }

            ++sourceOffset;
            return sourceOffset - srcOffset;
        }
    }
}
