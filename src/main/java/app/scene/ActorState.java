/*
 * Builds a lit model for an actor from its NpcDefinition and its current animation frames, and
 * keeps a short history of recent path steps. getHandler combines the primary and movement frames,
 * then applies overlays and a time-limited recolor. pushHistoryEntry moves one tile from the path
 * head and shifts older steps back. The static helpers parse radix integers, hash grid coordinates
 * to a byte and clear flags across an AudioSource tree.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("dn")
public final class ActorState extends Actor {

    @MemberAlias("at")
    @Descriptor(descriptor = "Lhw;")
    public NpcDefinition model;

    @MemberAlias("ab")
    @Descriptor(descriptor = "Lum;")
    public IndexTable pathBuffer;

    @MemberAlias("ah")
    public String label = "";

    @MemberAlias("au")
    @Descriptor(descriptor = "Lhf;")
    public ClientConstants clipRegion;

    @MemberAlias("ac")
    @Descriptor(descriptor = "Lhf;")
    public ClientConstants boundsRegion;

    @HashAnnotation(intValue = 814526813)
    @MemberAlias("aa")
    public static int nextUid = 1;

    @HashAnnotation(intValue = -2039481379)
    @MemberAlias("al")
    public static int nextId = 1;

    @MemberAlias("ao")
    @HashAnnotation(intValue = 761785473)
    public int lineHeight = 31;

    /** Combat level shown instead of the definition's: -1 uses the definition's, 0 shows none. */
    public int levelOverride = -1;

    /**
     * Parses text as a signed integer in radix 2 to 36. It accepts one leading '-' or '+' and
     * digits 0-9, A-Z or a-z, where letters in either case mean 10 to 35. With '-', each digit is
     * negated before it is added, so the sum grows toward negative values. For "-7f" in radix 16:
     * -7, then -7*16 - 15 = -127. Empty text, a lone sign, any other character, or a digit not
     * below the radix throws NumberFormatException.
     */
    @MemberAlias("ab")
    @Descriptor(descriptor = "(Ljava/lang/CharSequence;IZB)I")
    public static int parseRadix(CharSequence text, int radix) {
        if (radix >= 2 && radix <= 36) {
            boolean hasDigits = false;
            boolean negative = false;
            int result = 0;
            int length = text.length();

            for (int charIndex = 0; charIndex < length; ++charIndex) {
                int digit = text.charAt(charIndex);
                // A sign is recognised only at the first position. A later '-' or '+' fails the
                // digit checks and throws.
                if (charIndex == 0) {
                    if (digit == 45) {
                        negative = true;
                        continue;
                    }

                    if (digit == 43) {
                        continue;
                    }
                }

                if (digit >= 48 && digit <= 57) {
                    digit -= 48;
                } else if (digit >= 65 && digit <= 90) {
                    digit -= 55;
                } else {
                    if (digit < 97 || digit > 122) {
                        throw new NumberFormatException();
                    }

                    digit -= 87;
                }

                if (digit >= radix) {
                    throw new NumberFormatException();
                }

                if (negative) {
                    digit = -digit;
                }

                // A wrapped multiply is detected by dividing back: if next / radix no longer
                // equals result, NumberFormatException is thrown.
                int next = result * radix + digit;
                if (next / radix != result) {
                    throw new NumberFormatException();
                }

                result = next;
                hasDigits = true;
            }

            if (!hasDigits) {
                throw new NumberFormatException();
            } else {
                return result;
            }
        } else {
            throw new IllegalArgumentException(androidx.appcompat.widget.e0_2.b("", radix));
        }
    }

    /**
     * Mixes a grid position into a value from 0 to 255. The seed x + y*57 is xor-shifted and fed
     * through a polynomial, and bits 19 to 26 are kept. For (0, 0) the hash is 1376312589, and
     * 1376312589 >> 19 = 2625, whose low byte is 65. The result depends on int arithmetic
     * wrapping.
     */
    @MemberAlias("aj")
    @Descriptor(descriptor = "(III)I")
    public static final int hashSeed(int x, int y) {
        int seed = x + y * 57;
        seed ^= seed << 13;
        int mixed = 789221 + seed * seed * 15731;
        int hash = mixed * seed + 1376312589;
        return hash >> 19 & 255;
    }

    /**
     * Visits node first and then its children, depth-first. Each node gets enabled cleared and,
     * when it has a sample, that sample's load set to 0.
     */
    @MemberAlias("bv")
    @Descriptor(descriptor = "(Lbk;I)V")
    public static final void clearDirtyTree(AudioSource node) {
        node.enabled = false;
        if (node.sample != null) {
            node.sample.load = 0;
        }

        for (AudioSource child = node.firstChild(); child != null; child = node.nextChild()) {
            clearDirtyTree(child);
        }

    }

    /**
     * Returns null when there is no definition or the build yields null. Otherwise it returns the
     * result of applyOverlays, with flags set for the current cycle.
     */
    @Override
    @MemberAlias("ah")
    @Descriptor(descriptor = "(B)Lka;")
    public final LitModel getHandler() {
        if (this.model == null) {
            return null;
        }
        FrameData2 primaryFrames = null;
        if (this.sequence != -1 && this.sequenceDelay == 0) {
            primaryFrames = ModelCache2.getFrameData(this.sequence);
        }
        FrameData2 secondaryFrames = null;
        // Primary frames need the start delay to reach 0. Movement frames are dropped only when
        // they repeat readySequence while primary frames exist.
        if (this.movementSequence != -1 && (this.movementSequence != this.readySequence || primaryFrames == null)) {
            secondaryFrames = ModelCache2.getFrameData(this.movementSequence);
        }
        LitModel visibilityBounds;
        // When clipRegion has useSharedModel set, the model is built from the local player's
        // pathState instead of this definition.
        if (this.clipRegion != null && this.clipRegion.useSharedModel) {
            visibilityBounds = CombatLevels.localPlayer.pathState.build(primaryFrames, this.sequenceFrame, secondaryFrames, this.movementFrame);
        } else {
            visibilityBounds = this.model.buildModel(primaryFrames, this.sequenceFrame, secondaryFrames, this.movementFrame, this.clipRegion);
        }

        if (visibilityBounds == null) {
            return null;
        } else {
            // Bounds come from the base model, so modelHeight and the extent kept for recolor
            // ignore any overlays.
            visibilityBounds.calculateBounds();
            this.modelHeight = visibilityBounds.height;
            int visibility = visibilityBounds.extent;
            LitModel frame = this.applyOverlays(visibilityBounds);
            if (this.model.size == 1) {
                frame.singleTile = true;
            }

            // Recolor applies only in the cycle window [recolorStart, recolorEnd) with a non-zero
            // amount. Otherwise overlayAmount is set to 0.
            if (this.recolorAmount != 0 && ClientState2.cycle >= this.recolorStart && ClientState2.cycle < this.recolorEnd) {
                frame.overlayHue = this.recolorHue;
                frame.overlaySaturation = this.recolorSaturation;
                frame.overlayLightness = this.recolorLightness;
                frame.overlayAmount = this.recolorAmount;
                frame.overlayExtent = (short) visibility;
            } else {
                frame.overlayAmount = 0;
            }

            return frame;
        }
    }

    @Override
    @MemberAlias("ai")
    @Descriptor(descriptor = "(I)Z")
    public final boolean hasModel() {
        return this.model != null;
    }

    /**
     * Prepends a step one tile from the head. Directions map to (dx, dy): 0 (-1,+1), 1 (0,+1), 2
     * (+1,+1), 3 (-1,0), 4 (+1,0), 5 (-1,-1), 6 (0,-1), 7 (+1,-1). Any other value repeats the
     * head.
     */
    @MemberAlias("az")
    @Descriptor(descriptor = "(ILiz;I)V")
    public final void pushHistoryEntry(int direction, PlayerTemplate entry) {
        int x = this.pathX[0];
        int y = this.pathY[0];
        if (direction == 0) {
            --x;
            ++y;
        }

        if (direction == 1) {
            ++y;
        }

        if (direction == 2) {
            ++x;
            ++y;
        }

        if (direction == 3) {
            --x;
        }

        if (direction == 4) {
            ++x;
        }

        if (direction == 5) {
            --x;
            --y;
        }

        if (direction == 6) {
            --y;
        }

        if (direction == 7) {
            ++x;
            --y;
        }

        if (this.sequence != -1 && ModelCache2.getFrameData(this.sequence).interruptMode == 1) {
            this.sequence = -1;
        }

        // pathLength stops at 9, but the shift writes index pathLength, so the arrays need 10
        // slots. Once the history is full, the entry at index 9 is overwritten.
        if (this.pathLength < 9) {
            ++this.pathLength;
        }

        // The copy runs from the end so no entry is overwritten before it moves. Example: head
        // (10, 5) with direction 2 gives a new head (11, 6), and the old head moves to index 1.
        for (int i = this.pathLength; i > 0; --i) {
            this.pathX[i] = this.pathX[i - 1];
            this.pathY[i] = this.pathY[i - 1];
            this.pathSpeeds[i] = this.pathSpeeds[i - 1];
        }

        this.pathX[0] = x;
        this.pathY[0] = y;
        this.pathSpeeds[0] = entry;
    }

    /**
     * Creates pathBuffer from model on first use, so every later call writes into the same table.
     */
    @MemberAlias("as")
    @Descriptor(descriptor = "(IISI)V")
    public final void setPatchEntry(int index, int value, short flags) {
        if (this.pathBuffer == null) {
            this.pathBuffer = new IndexTable(this.model);
        }

        IndexTable table = this.pathBuffer;
        table.indices[index] = value;
        table.flags[index] = flags;
    }

}
