package range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeTest {

    @Test
    public void iteratesEveryValueFromFirstToLastInclusive() {
        List<Integer> seen = new ArrayList<>();
        for (int value : new IntRange(-1, 3)) {
            seen.add(value);
        }
        assertEquals(Arrays.asList(-1, 0, 1, 2, 3), seen);
        assertFalse(new IntRange(2, 1).iterator().hasNext());
    }

    @Test
    public void emptinessAndEquality() {
        assertTrue(new IntRange(3, 2).isEmpty());
        assertFalse(new IntRange(4, 4).isEmpty());
        assertEquals(IntRange.EMPTY, new IntRange(9, -9));
        assertEquals(IntRange.EMPTY.hashCode(), new IntRange(9, -9).hashCode());
        assertEquals(new IntRange(2, 5), new IntRange(2, 5));
        assertEquals(67, new IntRange(2, 5).hashCode());
        assertNotEquals(new IntRange(2, 5), new IntRange(2, 6));
        assertEquals("1..0", IntRange.EMPTY.toString());
    }

    @Test
    public void steppedIteratorEndsAtItsEndAndThenThrows() {
        IntRangeIterator down = new IntRangeIterator(5, 1, -2);
        assertEquals(5, down.nextInt());
        assertEquals(3, down.nextInt());
        assertEquals(1, down.nextInt());
        assertFalse(down.hasNext());
        assertThrows(NoSuchElementException.class, down::nextInt);
    }
}
