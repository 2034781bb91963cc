package ru.taltavia.faktura.jur.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.jur.ui.dialog.ProgressDialogFragment;

/**
 * View state of a screen whose content stays in place during a request: the progress is a
 * blocking ProgressDialogFragment over the activity. Nothing is saved; there is no repeat button.
 */
public class LoginViewState implements ViewStateInterface {
    private static final String TAG = "login_progress";

    private final FragmentManager fragmentManager;

    public LoginViewState(Activity activity) {
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    }

    @Override
    public void setProgressAdd() {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            fragmentManager.beginTransaction().add(new ProgressDialogFragment(), TAG).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void setProgressRemove() {
        progressHide();
    }

    /** Returns whether a progress was shown. */
    @Override
    public boolean progressHide() {
        Fragment progress = fragmentManager.findFragmentByTag(TAG);
        if (progress != null) {
            fragmentManager.beginTransaction().remove(progress).commitNowAllowingStateLoss();
        }
        return progress != null;
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public View getRepeatBtn() {
        return null;
    }
}
