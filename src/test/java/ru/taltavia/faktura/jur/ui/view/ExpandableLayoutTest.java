/*
 * Measures ExpandableLayout inside a Robolectric activity, using children of fixed height, to
 * check its collapsed and expanded heights, the toggle animation and state restore. build makes a
 * vertical layout whose collapsedCount comes from an attribute set. show makes it the content of a
 * FrameLayout. relayout requests a layout and idles the main looper before reading the height.
 * Every expected height is the number of children counted times 48, plus 16 px of vertical
 * padding.
 */
package ru.taltavia.faktura.jur.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;

@RunWith(RobolectricTestRunner.class)
public class ExpandableLayoutTest {

    /**
     * One activity per test instance; every call to show replaces its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A vertical layout of 48 px children with 8 px padding top and bottom. */
    private ExpandableLayout build(int collapsedCount, int children) {
        // collapsedCount arrives as an attribute, the same way XML inflation passes it.
        ExpandableLayout layout = new ExpandableLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.collapsedCount, String.valueOf(collapsedCount)).build());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, 8, 0, 8);
        for (int i = 0; i < children; i++) {
            layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        }
        return layout;
    }

    private int show(ExpandableLayout layout) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        return relayout(layout);
    }

    /**
     * The layout pass runs on the main looper, so the height is read only after the idle.
     */
    private static int relayout(ExpandableLayout layout) {
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return layout.getHeight();
    }

    @Test
    public void collapsedShowsTheFirstChildrenAndExpandedShowsAll() {
        ExpandableLayout fromXml = (ExpandableLayout) LayoutInflater.from(activity).inflate(R.layout.map_point_details, null);
        // Inflating a real layout checks that collapsedCount is read from XML.
        assertEquals(2, fromXml.collapsedCount);

        ExpandableLayout layout = build(2, 3);
        // Two of the three children show when collapsed: 2 * 48 + 16 = 112. The expanded height, 3
        // * 48 + 16 = 160, is already known at that point.
        assertEquals(2 * 48 + 16, show(layout));
        assertEquals(3 * 48 + 16, layout.expandedHeight);
        layout.setExpanded(true);
        assertEquals(3 * 48 + 16, relayout(layout));
        layout.setExpanded(false);
        assertEquals(2 * 48 + 16, relayout(layout));

        // children missing past the last one count 0
        ExpandableLayout few = build(5, 3);
        // collapsedCount 5 with only 3 children gives 3 * 48 + 16 = 160, the same as fully
        // expanded.
        assertEquals(3 * 48 + 16, show(few));
        assertEquals(3 * 48 + 16, few.collapsedHeight);

        // expanded before the first measure: the first measure shows all
        ExpandableLayout early = build(1, 3);
        // Expanding before the first measure makes that first measure use the full 160; collapsing
        // afterwards drops the height to 48 + 16 = 64.
        early.setExpanded(true);
        assertEquals(3 * 48 + 16, show(early));
        early.setExpanded(false);
        assertEquals(48 + 16, relayout(early));
    }

    @Test
    public void toggleAnimatesToTheOtherHeightAndTheStateSurvivesSaveRestore() {
        ExpandableLayout layout = build(1, 3);
        show(layout);
        layout.toggle();
        // toggle starts the animation at once; idling for LONG_DURATION runs it to the end, after
        // which the flag clears and the new state holds.
        assertTrue(layout.isAnimation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimUtils.LONG_DURATION));
        assertTrue(layout.isExpanded);
        assertFalse(layout.isAnimation);
        assertEquals(3 * 48 + 16, relayout(layout));
        layout.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimUtils.LONG_DURATION));
        assertFalse(layout.isExpanded);
        assertEquals(48 + 16, relayout(layout));

        layout.setExpanded(true);
        // saveHierarchyState stores state by view id, so both layouts share id 7; a layout without
        // an id would save nothing.
        layout.setId(7);
        SparseArray<Parcelable> saved = new SparseArray<>();
        layout.saveHierarchyState(saved);
        ExpandableLayout restored = build(1, 3);
        restored.setId(7);
        restored.restoreHierarchyState(saved);
        assertTrue(restored.isExpanded);
        // The restored layout is expanded before its first measure, so it shows all three
        // children: 160.
        assertEquals(3 * 48 + 16, show(restored));
    }
}
