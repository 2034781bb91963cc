/*
 * Lists the elements of one market group. The toolbar title is read from "market_key" and the
 * items from the marketplace key, the same keys MarketGroupsFragment's group listener writes.
 * Tapping an element goes through MarketGroupsFragment.openItem with a null page name, so the
 * element's own name becomes the page name.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.MarketItemsAdapter;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class MarketItemsFragment extends BaseFragment {

	public MarketItemsFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

		Bundle args = getArguments();
		// Without arguments, both the title and the item list are null, and the adapter receives a
		// null list.
		String title = args != null ? args.getString("market_key") : null;
		ArrayList<MarketItem> items =
				args != null ? args.getParcelableArrayList("json/bank/marketplace/get") : null;

		MarketItemsAdapter adapter = new MarketItemsAdapter();
		adapter.items = items;
		// Passing null as pageName makes openItem use the tapped item's name.
		adapter.listener = item -> MarketGroupsFragment.openItem(item, this, null);
		// The data is set before setAdapter below attaches the adapter, so the first layout
		// already sees the items.
		adapter.notifyDataSetChanged();

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		toolbar.setNavigationOnClickListener(
				v -> {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
		);

		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(
				UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_big)
		);
		recyclerView.setAdapter(adapter);
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(recyclerView);

		return view;
	}
}
