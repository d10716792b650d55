/*
 * Builds an in-memory config archive with one var-bit record, sets the backing var in
 * BitUtil.values, and checks that only the record's bit range is read. That read is checked two
 * ways: through a component's condition formula via WidgetState.isActive, and directly through
 * WidgetEntryList.lookupBits. TableLookup.lookup is also checked for an id with no record. All of
 * this state is static, so tearDown clears the archive, BitTables.spriteCache and the two vars
 * touched.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import stubs.ConfigData;
import stubs.InterfaceData;

/** Var-bit definitions (TableLookup.lookup) read through a component's condition formula (opcode 14). */
public class VarBitConditionTest {

    /**
     * Every field reset here is static and would otherwise carry into later tests that run in the
     * same JVM.
     */
    @After
    public void tearDown() {
        Settings.configArchive = null;
        BitTables.spriteCache.clear();
        BitUtil.values[InterfaceData.VAR] = 0;
        BitUtil.values[9] = 0;
    }

    /** An old-format component active while var-bit id equals value. */
    private static Widget2 activeWhen(int varbit, int value) {
        Widget2 widget = new Widget2();
        // The formula's only instruction is opcode 14 on the given var-bit; childIds supplies the
        // value its result is compared with.
        widget.groupTable = new int[][] {{14, varbit, 0}};
        widget.intsD = new int[] {1};
        widget.childIds = new int[] {value};
        return widget;
    }

    /** The stand-in's var-bit 0 is bit 0 of the toggle var: the component follows that bit alone. */
    @Test
    public void aComponentFollowsTheStandInsVarBit() {
        // The archive is sized VARBIT_GROUP + 1 so the var-bit group index is in range; the record
        // maps ConfigData.VARBIT onto bits 0..0 of InterfaceData.VAR.
        Settings.configArchive = new MemoryArchive(TableLookup.VARBIT_GROUP + 1)
                .put(TableLookup.VARBIT_GROUP, ConfigData.VARBIT, ConfigData.varbit(InterfaceData.VAR, 0, 0));
        Widget2 widget = activeWhen(ConfigData.VARBIT, 1);
        BitUtil.values[InterfaceData.VAR] = 0;
        assertFalse(WidgetState.isActive(widget));
        BitUtil.values[InterfaceData.VAR] = 1;
        assertTrue(WidgetState.isActive(widget));
        // bit 1 set as well: bit 0 is still 1
        BitUtil.values[InterfaceData.VAR] = 3;
        assertTrue(WidgetState.isActive(widget));
        // Value 2 is nonzero but has bit 0 clear, so the component is inactive: the bit is masked
        // out, not the whole var tested.
        BitUtil.values[InterfaceData.VAR] = 2;
        assertFalse(WidgetState.isActive(widget));
    }

    /** Bits 3..5 of var 9, shifted down; a var-bit with no record reads bit 0 of var 0. */
    @Test
    public void aWiderFieldIsMaskedAndShiftedAndAMissingRecordDefaults() {
        Settings.configArchive = new MemoryArchive(TableLookup.VARBIT_GROUP + 1)
                .put(TableLookup.VARBIT_GROUP, 2, ConfigData.varbit(9, 3, 5));
        // 0b11101111 is 239; 239 >> 3 = 29 (0b11101), and the 3-bit mask for bits 3..5 leaves
        // 0b101 = 5.
        BitUtil.values[9] = 0b11_101_111;
        assertEquals(5, WidgetEntryList.lookupBits(2));
        // Id 3 has no record in the archive, yet a definition still comes back, with var 0 and
        // both bit bounds 0.
        BitTables missing = TableLookup.lookup(3);
        assertEquals(0, missing.lastX);
        assertEquals(0, missing.lastY);
        assertEquals(0, missing.lastZ);
    }
}
