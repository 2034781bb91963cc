/*
 * Click listener holding two captured objects and a selector. Selector 0 dials the string arg1
 * through ActionUtils.actionDial, using arg0 as the Context. Any other value opens a corporate
 * card popup. For that it looks up the card's account in the adapter's accounts by id and reaches
 * the CorporateCardsFragment through the adapter's listener. It then hands a new
 * CorpCardPopupFragment, carrying the card and the account, to popupClick.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.collection.SparseArrayCompat;

import java.util.Objects;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFragment;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment$$ExternalSyntheticLambda6;
import ru.taltavia.faktura.jur.utils.ActionUtils;

public final class MapPointPopupFragment$$ExternalSyntheticLambda2
        implements View.OnClickListener {
    public final int classId;
    public final Object arg0;
    public final Object arg1;

    public MapPointPopupFragment$$ExternalSyntheticLambda2(Object obj,
            Object obj2, int i) {
        this.classId = i;
        this.arg0 = obj;
        this.arg1 = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                ActionUtils.actionDial((Context) this.arg0, (String) this.arg1);
                return;
            default:
                CorporateCardsAdapter corporateCardsAdapter = (CorporateCardsAdapter) this.arg0;
                CorporateCard corporateCard = (CorporateCard) this.arg1;
                // find the account of the card among the adapter accounts
                Account account = null;
                // With no accounts array, or no id match, account stays null and null is stored
                // under the accounts key of the bundle.
                if (corporateCardsAdapter.accounts != null) {
                    SparseArrayCompat accounts = corporateCardsAdapter.accounts;
                    // Linear scan over the sparse array's values: null entries are skipped and the
                    // first match ends the loop.
                    for (int i = 0; i < accounts.size(); i++) {
                        Account candidate = (Account) accounts.valueAt(i);
                        if (candidate != null && candidate.id == corporateCard.getAccountId()) {
                            account = candidate;
                            break;
                        }
                    }
                }
                // The casts require the adapter's listener to be a
                // MainPageFragment$$ExternalSyntheticLambda6 whose f$0 is a
                // CorporateCardsFragment; any other type throws ClassCastException here.
                BaseFragment fragment = (CorporateCardsFragment) ((MainPageFragment$$ExternalSyntheticLambda6) corporateCardsAdapter.listener).f$0;
                // A null f$0 throws NullPointerException before any popup or bundle is built.
                Objects.requireNonNull(fragment);
                CorpCardPopupFragment popupFragment = new CorpCardPopupFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("json/card/list", corporateCard);
                bundle.putParcelable("json/getAccounts", account);
                popupFragment.setArguments(bundle);
                popupFragment.setPageNameExtra("corp-card-detail-page", null);
                fragment.popupClick(popupFragment);
                return;
        }
    }
}
