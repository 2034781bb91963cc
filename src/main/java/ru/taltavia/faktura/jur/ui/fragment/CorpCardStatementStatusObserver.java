package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * Observes the statement state resource and updates the given popup's content views directly.
 */
public final class CorpCardStatementStatusObserver implements Observer {
    public final CorpCardStatementPopupFragment fragment;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        CorpCardStatementPopupFragment corpCardStatementPopupFragment = this.fragment;
        Resource resource = (Resource) obj;
        // Resource status 1 is success, 2 loading and 3 error.
        int ordinal = resource.status - 1;
        if (ordinal == 0) {
            ArrayList arrayList = (ArrayList) resource.data;
            // states is overwritten even when the data is null.
            corpCardStatementPopupFragment.states = arrayList;
            if (arrayList != null) {
                // The state picker and arrow only become clickable and visible (0 is VISIBLE) for
                // a non-empty list. The "status_changed" result is still posted for an empty one.
                if (arrayList.size() > 0) {
                    corpCardStatementPopupFragment.content.findViewById(R.id.state_view).setOnClickListener(corpCardStatementPopupFragment);
                    corpCardStatementPopupFragment.content.findViewById(R.id.arrow_state).setOnClickListener(corpCardStatementPopupFragment);
                    corpCardStatementPopupFragment.content.findViewById(R.id.arrow_state).setVisibility(0);
                }
                corpCardStatementPopupFragment.isSettlingState();
                corpCardStatementPopupFragment.getParentFragmentManager().setFragmentResult("status_changed", new Bundle());
            }
            // After data arrives the progress indicator is hidden (8 is GONE). Ordinal 1 shows it.
            corpCardStatementPopupFragment.content.findViewById(R.id.state_progress).setVisibility(8);
        } else if (ordinal == 1) {
            corpCardStatementPopupFragment.content.findViewById(R.id.state_progress).setVisibility(0);
        } else if (ordinal == 2) {
            corpCardStatementPopupFragment.content.findViewById(R.id.state_progress).setVisibility(8);
        }
    }

    public CorpCardStatementStatusObserver(CorpCardStatementPopupFragment corpCardStatementPopupFragment) {
        this.fragment = corpCardStatementPopupFragment;
    }
}
