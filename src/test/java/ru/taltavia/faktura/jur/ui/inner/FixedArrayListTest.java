/*
 * Checks that FixedArrayList of size 3 keeps the newest item first, moves a re-added item to the
 * front instead of repeating it, and drops the oldest item once full.
 */
package ru.taltavia.faktura.jur.ui.inner;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class FixedArrayListTest {

    @Test
    public void keepsTheNewestFirstWithoutRepeatsUpToMaxSize() {
        FixedArrayList<String> recent = new FixedArrayList<>(3);
        recent.add("a");
        recent.add("b");
        recent.add("c");
        // After a, b, c the list is [c, b, a]. Re-adding "a" moves it to the front, giving [a, c,
        // b]. Adding "d" then drops "b", the oldest.
        recent.add("a");
        assertEquals(Arrays.asList("a", "c", "b"), recent);
        recent.add("d");
        assertEquals(Arrays.asList("d", "a", "c"), recent);
    }
}
