/*
 * Checks that IndicatorSeekBarModeComparator puts null first, then critical, attention and success
 * modes, ordering modes of the same kind by ascending value.
 */
package ru.taltavia.faktura.jur.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IndicatorSeekBarModeComparatorTest {

    @Test
    public void modesRankNullCriticalAttentionSuccessThenByValue() {
        IndicatorSeekBarMode success = new SuccessValue(90f, 50f);
        IndicatorSeekBarMode attention = new AttentionValue(40f, 50f, 20f);
        IndicatorSeekBarMode criticalHigh = new CriticalValue(15f, 20f);
        IndicatorSeekBarMode criticalLow = new CriticalValue(5f, 20f);
        // The list mixes kinds, includes a null and places the two critical values out of order.
        List<IndicatorSeekBarMode> modes = new ArrayList<>(Arrays.asList(success, criticalHigh, null, attention, criticalLow));
        modes.sort(new IndicatorSeekBarModeComparator());
        // criticalLow (5) sorts before criticalHigh (15). A value gap of 0.6 also counts, so 2.7
        // ranks above 2.1.
        assertEquals(Arrays.asList(null, criticalLow, criticalHigh, attention, success), modes);
        // values closer than 1 still rank by value
        assertTrue(new IndicatorSeekBarModeComparator().compare(new SuccessValue(2.7f, 1f), new SuccessValue(2.1f, 1f)) > 0);
    }
}
