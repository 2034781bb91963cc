/*
 * Click listener whose action is chosen by the int selector passed at construction. Selector 0
 * treats the captured object as a string and opens it with ActionUtils.actionView in the current
 * base activity. Any other selector treats it as a CorpCardMotionsFragment and sends a back press
 * to that fragment's activity.
 */
package ru.taltavia.faktura.jur.map;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.CorpCardMotionsFragment;
import ru.taltavia.faktura.jur.utils.ActionUtils;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class MapPointPopupFragment$$ExternalSyntheticLambda0
        implements View.OnClickListener {
    /**
     * Selector read in onClick: only 0 has its own branch, and every other value takes the default
     * branch.
     */
    public final int classId;
    public final Object arg0;

    public MapPointPopupFragment$$ExternalSyntheticLambda0(Object obj, int i) {
        this.classId = i;
        this.arg0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                String s = (String) this.arg0;
                ActionUtils.actionView(FakturaApp.getInstance().getCurrentBaseActivity(), s);
                return;
            default:
                CorpCardMotionsFragment corpCardMotionsFragment = (CorpCardMotionsFragment) this.arg0;
                // getActivity returns null while the fragment is detached, so the back press is
                // skipped then.
                if (corpCardMotionsFragment.getActivity() != null) {
                    corpCardMotionsFragment.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }
}
