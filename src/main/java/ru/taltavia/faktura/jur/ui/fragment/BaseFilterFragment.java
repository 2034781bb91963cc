/*
 * Gives filter screens a shared ViewState and a confirm flow. onFilterApplied calls setFilter, and
 * only when that returns true does it apply the filter and go back; otherwise it hides the
 * keyboard and the screen stays open.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

/**
 * Базовый класс для фрагментов с фильтрами
 */
public abstract class BaseFilterFragment extends DataDroidFragment {

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Returns whether the entered filter was accepted; false keeps the filter screen open.
     */
    public abstract boolean setFilter();

    public abstract void applyFilter();

    public void onFilterApplied() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (setFilter()) {
                applyFilter();
                activity.onBackPressed();
            } else {
                UiUtilsKt.hideKeyboard(activity);
            }
        }
    }

}
