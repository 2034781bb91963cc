/*
 * Provides one click listener whose action depends on classId. With 0, the target is a TabLayout
 * and the listener selects the next tab. With 1 or any other value, the listener asks the target
 * fragment's activity to handle a back press.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

// Shared click handler; classId selects what the target object is
public final class IntroFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public IntroFragment$$ExternalSyntheticLambda0(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                TabLayout tabLayout = (TabLayout) this.target;
                // Past the last tab getTabAt returns null, so a click there leaves the selection
                // unchanged.
                TabLayout.Tab tabAt = tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1);
                if (tabAt != null) {
                    tabAt.select();
                    return;
                }
                return;
            case 1:
                CorpCardStatementsFilterFragment corpCardStatementsFilterFragment = (CorpCardStatementsFilterFragment) this.target;
                if (corpCardStatementsFilterFragment.getActivity() != null) {
                    corpCardStatementsFilterFragment.getActivity().onBackPressed();
                    return;
                }
                return;
            // Every id other than 0 and 1 lands here, so the target must then be a
            // RecoverLoginFragment or the cast throws.
            default:
                RecoverLoginFragment recoverLoginFragment = (RecoverLoginFragment) this.target;
                if (recoverLoginFragment.getActivity() != null) {
                    recoverLoginFragment.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }
}
