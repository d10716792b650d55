/*
 * Orders BaseNode objects by sortIndex, ascending or descending by a flag fixed at construction.
 * Separately, it evaluates a widget's stored integer formula against live client state.
 * evaluateFormula walks one row of widget.groupTable as opcodes and operands, keeping a running
 * result and the operator to apply to the next value. It reports a missing formula or a failure as
 * a negative code.
 */
package app.scene;

import java.util.Comparator;
import java.util.Objects;

@mapping.MemberAlias("en")
public final class FieldComparator implements Comparator {
    /**
     * true puts the smaller sortIndex first.
     */
    @mapping.MemberAlias("at")
    public final boolean ascending;

    public FieldComparator(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Returns -2 when the widget has no table or n is not below its length, -1 when evaluation
     * throws, otherwise the result at the first 0 opcode. Values combine left to right without
     * precedence: [1, 3, 15, 20, 5, 0] with skill level 3 at 40 gives 40, then subtract is chosen,
     * then 40 - 5 = 35.
     */
    @mapping.MemberAlias("mb")
    @mapping.Descriptor(
            descriptor = "(Lnn;II)I"
    )
    public static final int evaluateFormula(Widget2 widget, int n) {
        if (widget.groupTable != null && n < widget.groupTable.length) {
            try {
                int[] integers = widget.groupTable[n];
                int i = 0;
                int result = 0;
                int operator = 0;

                // A row with no 0 opcode runs past its end, and the resulting exception makes the
                // result -1.
                while (true) {
                    int opcode = integers[i++];
                    if (opcode == 0) {
                        return result;
                    }

                    // Opcodes that set no value, unknown ones included, still combine a 0 with the
                    // result: add, subtract and divide leave it as it was, but a pending multiply
                    // makes it 0.
                    int value = 0;
                    if (opcode == 1) {
                        value = Client.skillLevels[integers[i++]];
                    }

                    if (opcode == 2) {
                        value = Client.skillBaseLevels[integers[i++]];
                    }

                    if (opcode == 3) {
                        value = Client.skillExperience[integers[i++]];
                    }

                    Widget2 widget1;
                    ItemDef configType;
                    if (opcode == 4) {
                        widget1 = Interfaces.loader.getWidget((integers[i++] << 16) + integers[i++]);
                        int id = integers[i++];
                        if (id != -1) {
                            configType = DefLookup.getItemDef(id);
                            if (!configType.restricted || Client.allowRestricted) {
                                Objects.requireNonNull(widget1);
                                throw null;
                            }
                        }
                    }

                    if (opcode == 5) {
                        value = BitUtil.values[integers[i++]];
                    }

                    // A base level of 0 indexes -1, so the whole formula returns -1.
                    if (opcode == 6) {
                        value = ExperienceTable.xpTable[Client.skillBaseLevels[integers[i++]] - 1];
                    }

                    // Multiplied before dividing, in integers: 93750 gives 9375000 / 46875 = 200.
                    if (opcode == 7) {
                        value = BitUtil.values[integers[i++]] * 100 / 46875;
                    }

                    if (opcode == 8) {
                        value = CombatLevels.localPlayer.combatLevel;
                    }

                    if (opcode == 9) {
                        for (int skill = 0; skill < 25; ++skill) {
                            if (ExperienceTable.levelFlags[skill]) {
                                value += Client.skillBaseLevels[skill];
                            }
                        }
                    }

                    if (opcode == 10) {
                        widget1 = Interfaces.loader.getWidget((integers[i++] << 16) + integers[i++]);
                        int id = integers[i++];
                        if (id != -1) {
                            configType = DefLookup.getItemDef(id);
                            if (!configType.restricted || Client.allowRestricted) {
                                Objects.requireNonNull(widget1);
                                throw null;
                            }
                        }
                    }

                    if (opcode == 11) {
                        value = Client.runEnergy;
                    }

                    if (opcode == 12) {
                        value = Client.weight;
                    }

                    // Gives 1 when the chosen bit is set: 10 (binary 1010) with bit 3 gives 1,
                    // with bit 2 gives 0.
                    if (opcode == 13) {
                        value = 0;
                        int bits = BitUtil.values[integers[i++]];
                        int bit = integers[i++];
                        int mask = 1 << bit;
                        if ((bits & mask) != 0) {
                            value = 1;
                        }
                    }

                    if (opcode == 14) {
                        int id = integers[i++];
                        value = WidgetEntryList.lookupBits(id);
                    }

                    // Opcodes 15, 16 and 17 choose subtract, divide and multiply for the next
                    // value instead of producing one; a later choice replaces an earlier one.
                    byte nextOperator = 0;
                    if (opcode == 15) {
                        nextOperator = 1;
                    }

                    if (opcode == 16) {
                        nextOperator = 2;
                    }

                    if (opcode == 17) {
                        nextOperator = 3;
                    }

                    // The shift divides by 128 (3200 gives 25) before the offset is added.
                    if (opcode == 18) {
                        value = CombatLevels.localPlayer.x >> 7;
                        value += ClientConstants.baseX;
                    }

                    if (opcode == 19) {
                        value = CombatLevels.localPlayer.y >> 7;
                        value += ColorSettings.revision;
                    }

                    if (opcode == 20) {
                        value = integers[i++];
                    }

                    // The pending operator applies to one value and then returns to add.
                    if (nextOperator == 0) {
                        if (operator == 0) {
                            result += value;
                        }

                        if (operator == 1) {
                            result -= value;
                        }

                        // Division truncates toward zero and is skipped for a 0 divisor.
                        if (operator == 2 && value != 0) {
                            result /= value;
                        }

                        if (operator == 3) {
                            result *= value;
                        }

                        operator = 0;
                    } else {
                        operator = nextOperator;
                    }
                }
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -2;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        BaseNode left = (BaseNode) first;
        BaseNode right = (BaseNode) second;
        // 3 and 7 give -4 ascending and 4 descending.
        return this.ascending ? left.sortIndex - right.sortIndex : right.sortIndex - left.sortIndex;
    }

    /**
     * Equality is identity, so two comparators with the same flag are not equal.
     */
    @Override
    public final boolean equals(Object other) {
        return super.equals(other);
    }
}
