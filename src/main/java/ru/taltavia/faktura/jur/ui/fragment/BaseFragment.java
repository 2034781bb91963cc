/*
 * Routes navigation requests from nested fragments up to the host activity. A call climbs through
 * each BaseFragment parent until it reaches the top-level one, and only that fragment calls the
 * activity's back-stack methods. The host must be a BaseActivity, because getActivity() is cast to
 * it. The class also records when a child fragment attaches, makes its root view clickable, and
 * merges page-name entries into the fragment's argument Bundle.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    /**
     * Set to true once any child fragment attaches, and never reset here.
     */
    public boolean hasChildFragmentManager;

    /**
     * Recurses upward, so for a fragment nested two levels deep the top-level BaseFragment makes
     * the single addToBackStack call and passes itself as the second argument. The call does
     * nothing while the fragment is detached, because getActivity() is then null.
     */
    public void innerClick(Fragment fragment) {
        BaseActivity activityForAddToStack = (BaseActivity) getActivity();

        if (activityForAddToStack != null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof BaseFragment) {
                ((BaseFragment) parentFragment).innerClick(fragment);
            } else {
                activityForAddToStack.addToBackStack(fragment, this);
            }
        }
    }

    /**
     * Climbs the parent chain the same way as innerClick, but the top-level call hands only the
     * popup to the activity. The type bound requires a Fragment that also implements
     * BackInterface.
     */
    public <Popup extends Fragment & BackInterface> void popupClick(Popup popup) {
        BaseActivity activityForAddToStack = (BaseActivity) getActivity();

        if (activityForAddToStack != null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof BaseFragment) {
                ((BaseFragment) parentFragment).popupClick(popup);
            } else {
                activityForAddToStack.addPopupToBackStack(popup);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        hasChildFragmentManager = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A clickable root view consumes touches that land on empty areas, so they do not reach
        // views underneath it.
        view.setClickable(true);
    }

    /**
     * Reuses any existing arguments so that keys set elsewhere survive, then writes the page name
     * and shortcut flag over them.
     */
    public void setPageName(String pageName, boolean shortcutClick) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("page_name", pageName);
        args.putBoolean("page_shortcut", shortcutClick);
        setArguments(args);
    }

    /**
     * Does the same merge as setPageName but stores an extra string instead. A page_shortcut flag
     * set earlier stays in the Bundle.
     */
    public void setPageNameExtra(String pageName, String extra) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("page_name", pageName);
        args.putString("page_name_extra", extra);
        setArguments(args);
    }
}
