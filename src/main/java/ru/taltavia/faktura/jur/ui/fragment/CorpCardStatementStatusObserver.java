package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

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
        Resource resource = (Resource) obj;
        // Resource status 1 is success, 2 loading and 3 error.
        int ordinal = resource.status - 1;
        if (ordinal == 0) {
            ArrayList arrayList = (ArrayList) resource.data;
            // states is overwritten even when the data is null.
            fragment.states = arrayList;
            if (arrayList != null) {
                // The state picker and arrow only become clickable and visible for a non-empty
                // list. The "status_changed" result is still posted for an empty one.
                if (arrayList.size() > 0) {
                    fragment.content.findViewById(R.id.state_view).setOnClickListener(fragment);
                    fragment.content.findViewById(R.id.arrow_state).setOnClickListener(fragment);
                    fragment.content.findViewById(R.id.arrow_state).setVisibility(View.VISIBLE);
                }
                fragment.isSettlingState();
                fragment.getParentFragmentManager().setFragmentResult("status_changed", new Bundle());
            }
            // After data arrives the progress indicator is hidden. Ordinal 1 shows it.
            fragment.content.findViewById(R.id.state_progress).setVisibility(View.GONE);
        } else if (ordinal == 1) {
            fragment.content.findViewById(R.id.state_progress).setVisibility(View.VISIBLE);
        } else if (ordinal == 2) {
            fragment.content.findViewById(R.id.state_progress).setVisibility(View.GONE);
        }
    }

    public CorpCardStatementStatusObserver(CorpCardStatementPopupFragment corpCardStatementPopupFragment) {
        this.fragment = corpCardStatementPopupFragment;
    }
}
