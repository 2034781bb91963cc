/*
 * Shows a toolbar SearchView that queries a server list (banks, KBK, OKTMO and others) and returns
 * the picked item to the parent fragment. Items picked here are stored as JSON in shared
 * preferences, under the search URL, as recent results. onCreateView expands the search action and
 * sends query text to onSearchTextChanged. getRequest sends a SearchRequest to the "url" argument
 * with SearchRequestListener, which fills items and calls onContentChanged, and the adapter then
 * shows those items or an empty-state row. Collapsing the search, pressing navigation or tapping
 * the empty view clears requestList and goes back.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.SearchRequest;
import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class SearchItemFragment extends SearchByServerFragment implements MenuItem.OnActionExpandListener {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		// Menu item clicks are reported as not handled.
		toolbar.setOnMenuItemClickListener(menuItem -> false);
		// Navigation goes through the same path as collapsing the search, so requestList is
		// emptied before going back.
		toolbar.setNavigationOnClickListener(view1 -> onMenuItemActionCollapse(null));

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view.findViewById(R.id.content));

		MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_search);
		searchView = (SearchView) menuItem.getActionView();

		searchView.setQueryHint(getArguments() != null ? getArguments().getString("n") : "");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				onSearchTextChanged(query, true);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				onSearchTextChanged(newText, false);
				return false;
			}
		});
		// The action view is expanded before the listener is attached, so this first expansion
		// never reaches onMenuItemActionExpand.
		menuItem.expandActionView();
		menuItem.setOnActionExpandListener(this);

		// viewState.empty can be null, so the tap-to-close listener is added only when it exists.
		if (viewState.empty != null) {
			viewState.empty.setOnClickListener(v -> onMenuItemActionCollapse(null));
		}

		// A missing "type" argument falls back to NONE. Any name that is not a SearchType constant
		// makes valueOf throw.
		SearchType searchType = getArguments() != null ?
				SearchType.valueOf(getArguments().getString("type", SearchType.NONE.name())) :
				SearchType.NONE;
		// The extra action appears only for types with a label resource, and never for CONTRAGENT.
		// Tapping it posts "newItemSelected" with the current query.
		if (searchType.actionId != 0 && searchType != SearchType.CONTRAGENT) {
			TextView extraAction = view.findViewById(R.id.extra_action);
			extraAction.setText(searchType.actionId);
			extraAction.setVisibility(View.VISIBLE);
			extraAction.setOnClickListener(v -> onItemClick(null));
		}
		return view;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_search;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		requestList.clear();
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
		// Returning true lets the collapse go ahead.
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		return true;
	}

	/**
	 * Packs the arguments that the other methods read back. A page name is set only for
	 * CONTRAGENT, BANK, KBK and OKTMO; other types get none.
	 */
	public static SearchItemFragment newInstance(String url, String hint, SearchType searchType, int controlId) {
		SearchItemFragment fragment = new SearchItemFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("n", hint);
		args.putString("type", searchType.name());
		args.putInt("controlId", controlId);
		if (searchType == SearchType.CONTRAGENT) {
			fragment.setPageNameExtra("directory-contractors-payment-page", null);
		} else if (searchType == SearchType.BANK) {
			fragment.setPageNameExtra("directory-banks-page", null);
		} else if (searchType == SearchType.KBK) {
			fragment.setPageNameExtra("directory-kbk-page", null);
		} else if (searchType == SearchType.OKTMO) {
			fragment.setPageNameExtra("directory-oktmo-page", null);
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The URL is both the request endpoint and the preferences key for this search's recent
	 * results.
	 */
	public final String getSearchUrl() {
		return getArguments() != null ? getArguments().getString("url") : "";
	}

	//region SearchByServerFragment

	@Override
	public int getRecentSize() {
		return 5;
	}

	@Override
	public void editRecentSearch(SelectItem item, boolean delete) {
		// A delete removes the item, and a non-null item is added. The whole list is then
		// serialized again and overwrites the stored value, even when nothing changed.
		if (delete) {
			recentResults.remove(item);
		} else if (item != null) {
			recentResults.add(item);
		}
		// SearchType.getListType picks the list type from the URL, so Gson writes and reads the
		// item class that belongs to that search.
		String recentStr = new Gson().toJson(recentResults, SearchType.getListType(getSearchUrl()));
		FakturaApp.getPrefs().edit().putString(getSearchUrl(), recentStr).apply();
	}

	@Override
	public void loadRecentResults() {
		String recentStr = FakturaApp.getPrefs().getString(getSearchUrl(), null);
		// A missing or empty stored value means there is nothing to load.
		if (!TextUtils.isEmpty(recentStr)) {
			try {
				ArrayList<SelectItem> recentResult =
						new Gson().fromJson(recentStr, SearchType.getListType(getSearchUrl()));
				if (recentResult != null) {
					recentResults.addAll(recentResult);
				}
			} catch (JsonSyntaxException ex) {
				// Unreadable JSON is deleted so the next load does not fail on it again.
				FakturaApp.getPrefs().edit().remove(getSearchUrl()).apply();
			}
		}
	}

	public static class SearchRequestListener extends InsteadOfContentRequestListener<SearchItemFragment> {

		public SearchRequestListener(SearchItemFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// Results are stored exactly as received, without the title rows that the counterparty
			// search adds.
			fragment.items = bundle.getParcelableArrayList("extra.result");
			fragment.lastResultString = bundle.getString("extra.resultString");
			fragment.onContentChanged();
		}
	}

	@Override
	public Request getRequest() {
		Request request = SearchRequest.getInstance(
				getSearchUrl(),
				getSearchString(), false);
		request.listener = new SearchRequestListener(this);
		return request;
	}

	@Override
	public String getSearchString() {
		// Returns an empty string when the SearchView has not been created yet.
		return searchView == null ? "" : searchView.getQuery().toString();
	}

	@Override
	public SearchByServerAdapter getAdapter() {
		return new SearchByServerAdapter(this) {

			@Override
			public int getSearchLength() {
				return getSearchString().length();
			}

			@Override
			public int getItemSize() {
				return items == null ? 0 : items.size();
			}

			// view types: 2 - found item, -1 - empty state
			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				// Row types come from the base adapter: 2 is a found item and -1 is the empty
				// state.
				if (getItemViewType(position) == 2) {
					bindItemHolder(holder, items == null ? null : items.get(position), position);
				} else if (getItemViewType(position) == -1) {
					TextView emptyText = holder.itemView.findViewById(R.id.empty_text);
					// Below 3 characters the empty row asks for at least 3 symbols (the hint is
					// formatted with 3). From 3 characters on, it says nothing was found.
					emptyText.setText(getSearchLength() < 3 ?
							getString(R.string.search_hint, 3) : getString(R.string.no_objects));
				} else {
					super.onBindViewHolder(holder, position);
				}
			}

			@Override
			public RecyclerView.ViewHolder getItemHolder(ViewGroup parent) {
				return new ItemHolder(inflater.inflate(R.layout.item, parent, false));
			}

			@Override
			public void bindItemHolder(@NonNull RecyclerView.ViewHolder holder, SelectItem item, int position) {
				ItemHolder itemHolder = (ItemHolder) holder;
				// A null item clears the text; otherwise the item supplies its display name using
				// the row's context.
				itemHolder.name.setText(item == null ? null : item.getDisplayName(holder.itemView.getContext()));
				itemHolder.itemView.setTag(item);
			}

			@Override
			public int getMinSymbolsForSearch() {
				return 3;
			}

			@Override
			public View getEmptyView(ViewGroup parent) {
				View v = inflater.inflate(R.layout.empty_no_btn, parent, false);
				TextView text = v.findViewById(R.id.empty_text);
				UiUtilsKt.setStyleCompat(text, R.style.EmptyText);
				return v;
			}
		};
	}

	@Override
	public void onItemClick(SelectItem item) {
		// The pick is saved to recents before the activity check. A null item is not added, but
		// the stored list is still written again.
		editRecentSearch(item, false);
		searchView.clearFocus();
		Activity activity = getActivity();
		if (activity != null) {
			Bundle result = new Bundle();
			result.putInt("controlId", getArguments() != null ? getArguments().getInt("controlId") : -1);
			if (item != null) {
				result.putParcelable("selectItem", item);
				getParentFragmentManager().setFragmentResult("itemClicked", result);
			} else {
				// With no item, the query typed in the SearchView is returned so the caller can
				// use it as a new value.
				result.putString("searchKey", searchView.getQuery().toString());
				getParentFragmentManager().setFragmentResult("newItemSelected", result);
			}
			activity.onBackPressed();
		}
	}

	//endregion

	//region variables

	public ArrayList<SelectItem> items;
	public SearchView searchView;

	public static class ItemHolder extends RecyclerView.ViewHolder {

		public TextView name;

		public ItemHolder(View view) {
			super(view);
			// The name view is the standard android.R.id.text1 inside R.layout.item.
			name = view.findViewById(android.R.id.text1);
		}
	}

	//endregion
}
