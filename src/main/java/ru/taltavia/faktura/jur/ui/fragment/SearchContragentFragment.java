/*
 * Lets the user search counterparties on a server and returns either the chosen one or the typed
 * text to the parent fragment. onCreateView sends every edit, and every press of the keyboard
 * search key, to the base class's onSearchTextChanged. getRequest builds the server request and
 * attaches SearchRequestListener, whose setBundle stores the results in items and then calls
 * onContentChanged. The adapter from getAdapter uses items and the current query length to choose
 * each row's type. onItemClick posts an "itemClicked" or "newItemSelected" fragment result and
 * then navigates back; continueButton is assigned when the empty-state row is bound.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import ru.taltavia.faktura.jur.ui.adapter.AdapterListUtils;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.SearchRequest;
import ru.taltavia.faktura.jur.model.AdapterTitledElement;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class SearchContragentFragment extends SearchByServerFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(view1 -> getActivity().onBackPressed());

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view.findViewById(R.id.content));

		searchInputLayout = view.findViewById(R.id.search_input_layout);
		// The hint comes from the "n" argument and is empty when the fragment has no arguments.
		searchInputLayout.setHint(getArguments() != null ? getArguments().getString("n") : "");

		searchEditText = view.findViewById(R.id.search_value);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke passes false; the keyboard search action below passes true, which
				// lets the base class tell typing apart from an explicit search.
				onSearchTextChanged(s.toString(), false);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEditText.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchInputLayout.clearFocus();
				onSearchTextChanged(v.getText().toString(), true);
			}
			// Returning false leaves the action unconsumed, so the keyboard's default handling of
			// the search key still runs.
			return false;
		});

		// The field gets focus and the keyboard opens as soon as the screen is shown.
		UiUtilsKt.requestFocusAndShowKeyboard(searchEditText);

		return view;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_contragent_search;
	}

	/**
	 * Receives the server response for this fragment and writes it straight into the fragment's
	 * fields.
	 */
	public static class SearchRequestListener extends InsteadOfContentRequestListener<SearchContragentFragment> {

		public SearchRequestListener(SearchContragentFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// The result list is rebuilt through AdapterListUtils.addAll, and the adapter later
			// calls AdapterListUtils.isElement on the same list to tell counterparty rows from
			// category title rows.
			fragment.items = AdapterListUtils.addAll(
					null,
					bundle.getParcelableArrayList("extra.result"),
					null);
			fragment.lastResultString = bundle.getString("extra.resultString");
			fragment.onContentChanged();
		}
	}

	//region SearchByServerFragment

	@Override
	public String getSearchString() {
		// Returns an empty string, never null, when the field or its text is not there yet, so
		// getRequest and getSearchLength can call length and toString safely.
		return searchEditText != null && searchEditText.getText() != null ? searchEditText.getText().toString() : "";
	}

	/**
	 * This screen keeps no recent searches: the size is 0 and loading or editing recents does
	 * nothing.
	 */
	@Override
	public int getRecentSize() {
		return 0;
	}

	@Override
	public void loadRecentResults() {

	}

	@Override
	public void editRecentSearch(SelectItem item, boolean delete) {

	}

	@Override
	public Request getRequest() {
		// The endpoint comes from the "url" argument. The third argument is true here, while
		// SearchItemFragment passes false.
		Request request = SearchRequest.getInstance(
				getArguments() != null ? getArguments().getString("url") : "",
				getSearchString(), true);
		request.listener = new SearchRequestListener(this);
		return request;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// A non-null but empty list means the server answered with no matches, so the continue
		// button is shown and the user can go on with the typed text. A null list means there are
		// no results yet.
		if (items != null && items.isEmpty()) {
			continueButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public SearchByServerAdapter getAdapter() {
		return new SearchByServerAdapter(this) {

			// view types: 2 - found contragent, 3 - category title, -1 - empty state
			@Override
			public int getItemViewType(int position) {
				// With fewer than 3 typed characters, every row is the empty state. For example,
				// "ab" gives -1 at every position, while "abc" with results gives 2 for a
				// counterparty and 3 for a title.
				if (items != null && getSearchLength() >= 3) {
					return AdapterListUtils.isElement(items, position) ? 2 : 3;
				}
				return -1;
			}

			@Override
			public int getSearchLength() {
				return getSearchString().length();
			}

			@Override
			public int getItemSize() {
				return items == null ? 0 : items.size();
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				if (getItemViewType(position) == 2) {
					// Type 2 and type 3 rows both go to bindItemHolder, which branches on the view
					// type itself.
					bindItemHolder(holder, items != null ? items.get(position) : null, position);
				} else if (getItemViewType(position) == -1) {
					TextView emptyText = holder.itemView.findViewById(R.id.empty_text);
					// Below 3 characters the text is empty, and the image and button are hidden.
					// From 3 characters on, the "no contragents" message, the image and the
					// continue button are all shown.
					String text = getSearchLength() < 3 ? "" : getString(R.string.no_contragents);
					emptyText.setText(text);
					ImageView emptyImage = holder.itemView.findViewById(R.id.empty_img);
					emptyImage.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
					// continueButton gets its value here, when the empty row is bound, and
					// onContentChanged uses that same reference.
					continueButton = holder.itemView.findViewById(R.id.btn_continue);
					continueButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
					// A null item makes onItemClick post "newItemSelected" with the typed text
					// instead of a selection.
					continueButton.setOnClickListener((v) -> onItemClick(null));
				} else if (getItemViewType(position) == 3) {
					bindItemHolder(holder, items != null ? items.get(position) : null, position);
				} else {
					super.onBindViewHolder(holder, position);
				}
			}

			@Override
			public RecyclerView.ViewHolder getItemHolder(ViewGroup parent) {
				return new SearchResultItemHolder(inflater.inflate(R.layout.item_contragent_search, parent, false));
			}

			@Override
			public void bindItemHolder(@NonNull RecyclerView.ViewHolder holder, SelectItem item, int position) {
				// The casts rely on getItemViewType: type 2 rows were created by getItemHolder,
				// and other rows by the type 3 branch of onCreateViewHolder.
				if (getItemViewType(position) == 2) {
					SearchResultItemHolder itemHolder = (SearchResultItemHolder) holder;
					SelectContragentItem contragentItem = (SelectContragentItem) item;
					itemHolder.name.setText(contragentItem.name);
					itemHolder.inn.setText(getContragentItemText(R.string.inn_value, contragentItem.getInn()));
					itemHolder.account.setText(getContragentItemText(R.string.account_value, contragentItem.getAccountNumber()));
					itemHolder.itemView.setTag(item);
				} else {
					SearchCategoryItemHolder categoryHolder = (SearchCategoryItemHolder) holder;
					// The title text is read from the entry one position after the title row, not
					// from the row's own entry.
					AdapterTitledElement adapterItem = (AdapterTitledElement) items.get(position + 1);
					categoryHolder.title.setText(adapterItem.getTitle());
				}
			}

			public final String getContragentItemText(int resId, String value) {
				// A blank value gives an empty line instead of a label with nothing in it. For
				// example, an INN of "7701" is formatted into R.string.inn_value.
				return TextUtils.isEmpty(value) ? "" : getResources().getString(resId, value);
			}

			@Override
			public int getMinSymbolsForSearch() {
				// This must stay at 3 to match the checks in getItemViewType and onBindViewHolder.
				return 3;
			}

			@Override
			public View getEmptyView(ViewGroup parent) {
				View v = inflater.inflate(R.layout.empty_no_btn, parent, false);
				TextView text = v.findViewById(R.id.empty_text);
				UiUtilsKt.setStyleCompat(text, R.style.EmptyText);
				return v;
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Only title rows get their own layout here; counterparty and empty rows are
				// created by the base adapter.
				if (viewType == 3) {
					return new SearchCategoryItemHolder(inflater.inflate(R.layout.item_search_title, parent, false));
				} else {
					return super.onCreateViewHolder(parent, viewType);
				}
			}
		};
	}

	@Override
	public void onItemClick(SelectItem item) {
		searchEditText.clearFocus();
		Activity activity = getActivity();
		if (activity != null) {
			Bundle result = new Bundle();
			// The caller's controlId is sent back so it can tell which control started the search;
			// it is -1 when there are no arguments.
			result.putInt("controlId", getArguments() != null ? getArguments().getInt("controlId") : -1);
			if (item != null) {
				result.putParcelable("selectItem", item);
				getParentFragmentManager().setFragmentResult("itemClicked", result);
			} else {
				// With no item, the raw query is returned so the caller can create a new
				// counterparty from it.
				result.putString("searchKey", searchEditText.getText().toString());
				getParentFragmentManager().setFragmentResult("newItemSelected", result);
			}
			// Going back happens only after the result is posted, so the parent receives it when
			// it resumes.
			activity.onBackPressed();
		}
	}

	//endregion

	//region variables

	public List<SelectContragentItem> items;
	public TextInputLayout searchInputLayout;
	public TextInputEditText searchEditText;
	public Button continueButton;

	/**
	 * Holds the name, INN and account lines of one counterparty row from item_contragent_search.
	 */
	public static class SearchResultItemHolder extends RecyclerView.ViewHolder {

		public TextView name;
		public TextView inn;
		public TextView account;

		public SearchResultItemHolder(View view) {
			super(view);
			name = view.findViewById(R.id.name);
			inn = view.findViewById(R.id.inn);
			account = view.findViewById(R.id.account);
		}
	}

	public static class SearchCategoryItemHolder extends RecyclerView.ViewHolder {

		public TextView title;

		public SearchCategoryItemHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
		}
	}

	//endregion
}
