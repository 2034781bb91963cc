/*
 * Bundles two callbacks that cast the same target on each call. As a MotionLayout, the target
 * blocks pull-to-refresh unless its motion progress is exactly 0. As a PaymentsTabFragment, it
 * titles tabs from tabOrder. A target of the other type makes that callback throw
 * ClassCastException.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class SharedCallbackHolder
        implements SwipeRefreshLayout.OnChildScrollUpCallback, TabLayoutMediator.TabConfigurationStrategy {
    private final Object target;
    public SharedCallbackHolder(Object target) {
        this.target = target;
    }
    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        return ((MotionLayout) target).getProgress() != 0.0f;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(((PaymentsTabFragment) target).getString(PaymentsTabFragment.tabOrder[position].getName()));
    }
}
