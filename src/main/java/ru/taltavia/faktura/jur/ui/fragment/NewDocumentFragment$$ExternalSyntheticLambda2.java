/*
 * Bottom navigation listener for the new document screen: it maps the selected item id to a
 * fragment through NavigationHelper and hands that fragment to MainActivity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.NavigationHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;

public final class NewDocumentFragment$$ExternalSyntheticLambda2 implements BottomNavigationLayout.Listener {
    public final NewDocumentFragment fragment;

    public NewDocumentFragment$$ExternalSyntheticLambda2(NewDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNavigationItemSelected(int itemId) {
        // Nothing happens while the fragment is detached, because there is no activity to navigate
        // in.
        if (fragment.getActivity() != null) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            Fragment selected = NavigationHelper.getFragmentById(itemId, false, activity.shortcut);
            // An id with no matching fragment is ignored.
            if (selected != null) {
                activity.onNavigationFragmentSelected(selected);
            }
        }
    }
}
