package compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.WritableData;
import org.junit.Test;

public class PointsNodeTest {

    /** Table bytes that note each write as "int@offset=value" or "short@offset=value". */
    private static final class Recording extends WritableData {
        final List<String> writes = new ArrayList<>();

        Recording(int size) {
            super(size);
        }

        @Override
        public int writeInt(int index, int value) {
            writes.add("int@" + index + "=" + value);
            return super.writeInt(index, value);
        }

        @Override
        public int writeShort(int index, int value) {
            writes.add("short@" + index + "=" + value);
            return super.writeShort(index, value);
        }
    }

    @Test
    public void longFormTakesFourBytesAPoint() {
        PointsNode.Factory factory = new PointsNode.Factory(null, null);
        factory.points = new ArrayList<>(Arrays.asList(0, 258, 70000));
        assertEquals(12, factory.dataSizeToSerialize());
        Recording data = new Recording(12);
        assertEquals(12, factory.serialize(data));
        assertEquals(Arrays.asList("int@0=0", "int@4=258", "int@8=70000"), data.writes);
        PointsNode node = (PointsNode) factory.buildTable(data);
        assertEquals(2, node.mode);
        assertEquals(2, node.lastIndex);
        assertSame(data, node.data);
    }

    @Test
    public void shortFormStoresHalfTheValueInTwoBytes() {
        PointsNode.Factory factory = new PointsNode.Factory(null, null);
        factory.mode = 0;
        factory.points = new ArrayList<>(Arrays.asList(8, 7, -7));
        assertEquals(6, factory.dataSizeToSerialize());
        Recording data = new Recording(6);
        assertEquals(6, factory.serialize(data));
        assertEquals(Arrays.asList("short@0=4", "short@2=3", "short@4=-3"), data.writes);
    }

    @Test
    public void withoutPointsNothingIsReadyToSerialize() {
        PointsNode.Factory factory = new PointsNode.Factory(null, null);
        assertFalse(factory.readyToSerialize());
        assertEquals(0, factory.dataSizeToSerialize());
        assertEquals(-1, factory.lastIndex);
        assertFalse(new EmptyNode.Factory(null, null).readyToSerialize());
    }
}
