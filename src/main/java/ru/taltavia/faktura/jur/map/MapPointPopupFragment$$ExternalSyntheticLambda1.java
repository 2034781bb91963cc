/*
 * Click listener whose action is chosen by the selector passed at construction. With 0, the
 * captured ExpandableLayout is toggled and its arrow child is rotated. With any other value, the
 * captured FreeDocGroupsFragment's activity gets a back press, but only while the fragment is
 * attached.
 */
package ru.taltavia.faktura.jur.map;

import android.view.View;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupsFragment;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

public final class MapPointPopupFragment$$ExternalSyntheticLambda1
        implements View.OnClickListener {
    public final int classId;
    public final Object arg0;

    public MapPointPopupFragment$$ExternalSyntheticLambda1(Object obj, int i) {
        this.classId = i;
        this.arg0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                ExpandableLayout expandableLayout = (ExpandableLayout) this.arg0;
                expandableLayout.toggle();
                // isExpanded is read after toggle, so the negated new state is what gets passed.
                // This is the same call MapPointPopupFragment makes in its own header click
                // listener, so both arrows turn the same way.
                AnimUtils.rotate(expandableLayout.findViewById(R.id.arrow), !expandableLayout.isExpanded, 300L);
                return;
            default:
                FreeDocGroupsFragment freeDocGroupsFragment = (FreeDocGroupsFragment) this.arg0;
                if (freeDocGroupsFragment.getActivity() != null) {
                    freeDocGroupsFragment.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }
}
