/*
 * Builds a bare screen holding the views ViewState looks up by id, then checks that what was
 * visible, once saved to a Bundle, comes back in a new ViewState over a fresh screen. The third
 * constructor argument shows the progress view when there is no saved state. With a saved bundle,
 * the saved state is restored whatever that argument is.
 */
package ru.taltavia.faktura.jur.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.rostfinance.R;

@RunWith(RobolectricTestRunner.class)
public class ViewStateTest {

    /**
     * Content, progress and the repeat button are plain hidden Views. The empty view is a hidden
     * container holding its text and image. Every view starts GONE, so any visible view after
     * construction was made visible by ViewState.
     */
    private static FrameLayout screen() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        int[] ids = {R.id.content, R.id.progress, R.id.repeat_button};
        for (int id : ids) {
            View v = new View(context);
            v.setId(id);
            v.setVisibility(View.GONE);
            container.addView(v);
        }
        FrameLayout empty = new FrameLayout(context);
        empty.setId(R.id.empty);
        empty.setVisibility(View.GONE);
        TextView text = new TextView(context);
        text.setId(R.id.empty_text);
        empty.addView(text);
        ImageView image = new ImageView(context);
        image.setId(R.id.empty_img);
        empty.addView(image);
        container.addView(empty);
        return container;
    }

    @Test
    public void savedStateRestoresWhatWasShown() {
        // No saved state and true: the progress view is shown.
        ViewState state = new ViewState(screen(), null, true);
        assertEquals(View.VISIBLE, state.progress.getVisibility());
        state.setEmptyShow("Nothing found");
        Bundle saved = new Bundle();
        state.saveState(saved);

        // false is passed, yet the saved bundle brings back the empty view with its text and
        // image, and progress stays hidden.
        ViewState restored = new ViewState(screen(), saved, false);
        assertEquals(View.GONE, restored.content.getVisibility());
        assertEquals(View.GONE, restored.progress.getVisibility());
        assertEquals(View.VISIBLE, restored.empty.getVisibility());
        assertEquals("Nothing found", restored.emptyText.getText().toString());
        assertEquals(View.VISIBLE, restored.emptyImage.getVisibility());
        assertEquals(View.GONE, restored.getRepeatBtn().getVisibility());

        restored.setContentShow();
        saved = new Bundle();
        restored.saveState(saved);
        // true is passed, but the saved content state wins: content is visible and progress is
        // not.
        ViewState again = new ViewState(screen(), saved, true);
        assertEquals(View.VISIBLE, again.content.getVisibility());
        assertEquals(View.GONE, again.empty.getVisibility());
        assertEquals(View.GONE, again.progress.getVisibility());
    }
}
