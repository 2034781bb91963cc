/*
 * Shows the banks passed in the fragment arguments as a list with two sections, each with a
 * header: the user's own banks first, then all other banks. The arguments also carry the BIC of
 * the bank chosen earlier, which gets a check mark and is scrolled into view. Typing in the
 * toolbar search replaces both list fields with filtered copies and refreshes the adapter, which
 * reads the fields again on every bind. Tapping a bank posts its name and BIC as the
 * "bank_selected" fragment result and goes back. Collapsing the search also goes back.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.InsetUtils;

/**
 * Searchable list of banks for the map: the user's own banks first, then all other banks.
 */
public class MapBankFilterDialog extends BaseFragment implements View.OnClickListener,
        MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {
    /**
     * Rows of the own-banks section. When this is null or empty, that section and its header are
     * left out, and the same holds for otherBanks.
     */
    private ArrayList<MapBankInfo> userBanks;
    private ArrayList<MapBankInfo> otherBanks;
    /**
     * BIC of the bank to mark as chosen. It is never null after onCreateView, because a missing
     * argument becomes an empty string.
     */
    private String selectedKey;
    private RecyclerView.Adapter adapter;
    /**
     * Made visible only when a search leaves no rows at all.
     */
    private View emptyView;

    @Override
    public void onClick(View v) {
        Bundle result = new Bundle();

        // Only bank rows get this click listener, and onBindViewHolder gives every bank row its
        // MapBankInfo as the tag, so this cast holds.
        MapBankInfo info = (MapBankInfo) v.getTag();
        result.putString("bank_name", info.getName());
        result.putString("bank_bic", info.getBic());
        // The result is posted to the parent fragment manager before going back, so a listener
        // registered there under "bank_selected" receives the name and BIC.
        getParentFragmentManager().setFragmentResult("bank_selected", result);

        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView, int viewId) {
            super(itemView);
            name = itemView.findViewById(viewId);
        }
    }

    private class MapBankFilterAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        MapBankFilterAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is a section header and gets no click listener; type 0 is a bank row
            // whose clicks go to this dialog's onClick.
            if (viewType == 1) {
                return new Holder(inflater.inflate(R.layout.item_header, parent, false), R.id.header_name);
            }

            View root = inflater.inflate(R.layout.simple_list_item, parent, false);
            root.setOnClickListener(MapBankFilterDialog.this);
            return new Holder(root, R.id.text1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            Holder h = (Holder) holder;
            int secondTitlePos = getSecondTitlePos();

            if (getItemViewType(pos) == 1) {
                // This is checked before pos == 0 because with no own banks both headers would sit
                // at 0, and the only header then must read as the other-banks title.
                if (pos == secondTitlePos) {
                    h.name.setText(R.string.map_filter_other_title);
                } else if (pos == 0) {
                    h.name.setText(R.string.map_filter_own_title);
                }
                return;
            }

            // Example with 2 own banks and 3 others: the second header is at 3, so rows 1 and 2
            // map to userBanks 0 and 1, and row 5 maps to otherBanks 5 - 3 - 1 = 1.
            MapBankInfo item = pos < secondTitlePos ?
                    userBanks.get(pos - 1) :
                    otherBanks.get(pos - secondTitlePos - 1);

            h.name.setText(item.getName());

            // selectedKey is assigned in onCreateView, before the list is laid out, so it is
            // non-null by the time rows are bound.
            boolean selected = selectedKey.equals(item.getBic());
            h.itemView.findViewById(R.id.check).setVisibility(selected ? View.VISIBLE : View.GONE);
            h.itemView.setTag(item);
        }

        /**
         * Position of the other-banks header: 0 with no own banks, otherwise one header plus all
         * own banks, e.g. 3 for 2 own banks.
         */
        private int getSecondTitlePos() {
            return (userBanks != null && !userBanks.isEmpty()) ? userBanks.size() + 1 : 0;
        }

        @Override
        public int getItemCount() {
            int count = getSecondTitlePos();
            // Each non-empty section adds its rows plus one header, so with both sections empty
            // the count is 0 and the empty view can show.
            count += (otherBanks != null && !otherBanks.isEmpty()) ? otherBanks.size() + 1 : 0;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 1; //first title
            else {
                return getSecondTitlePos() == position ? 1 : 0; //decide is this "Other" section or not
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter_dialog, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.content);
        // Loads both lists from the arguments so the adapter has rows to count as soon as it is
        // attached.
        setItems();
        adapter = new MapBankFilterAdapter(inflater);
        recyclerView.setAdapter(adapter);

        Bundle args = getArguments();
        selectedKey = args != null ? args.getString("last_selected_id_key") : null;
        if (selectedKey == null)
            selectedKey = "";
        // The scroll target follows the adapter's layout: a match at own-bank index i is row i +
        // 1, just after the header.
        int pos = -1;
        boolean has = false;
        if (userBanks != null && !userBanks.isEmpty()) {
            for (int i = 0; i < userBanks.size(); i++) {
                has = selectedKey.equals(userBanks.get(i).getBic());
                if (has) {
                    pos = i + 1;
                    break;
                }
            }
        }

        // Other banks are searched only when no own bank matched. Example with 2 own banks: a
        // match at otherBanks index 0 gives row 3 + 0 + 1 = 4.
        if (otherBanks != null && !otherBanks.isEmpty() && !has) {
            // other banks come after the own banks section and their own header
            int secondTitlePos = (userBanks != null && !userBanks.isEmpty()) ? userBanks.size() + 1 : 0;
            for (int i = 0; i < otherBanks.size(); i++) {
                has = selectedKey.equals(otherBanks.get(i).getBic());
                if (has) {
                    pos = secondTitlePos + i + 1;
                    break;
                }
            }
        }

        // When the BIC is found in neither list, the list stays at the top.
        if (pos != -1) {
            recyclerView.scrollToPosition(pos);
        }

        emptyView = root.findViewById(R.id.empty);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new MapBankFilterListener(this));
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        SearchView search = (SearchView) searchItem.getActionView();
        search.setQueryHint(getString(R.string.select_bank));
        search.setOnQueryTextListener(this);
        // The search opens already expanded. The expand listener is attached afterwards, so this
        // first expansion does not reach it, and a later collapse closes the screen.
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(this);

        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(recyclerView);
        return root;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty text keeps the banks whose name contains it, ignoring case. The matches go
        // into new lists, so the lists held in the arguments are not changed.
        if (newText.length() > 0) {
            Bundle args = getArguments();
            List<MapBankInfo> items = args != null ? args.getParcelableArrayList("user_filtered_items_key") : null;
            userBanks = new ArrayList<>(items != null ? items.size() : 0);

            if (items != null) {
                for (MapBankInfo item : items) {
                    if (item.getName().toLowerCase().contains(newText.toLowerCase())) {
                        userBanks.add(item);
                    }
                }
            }

            items = args != null ? args.getParcelableArrayList("all_filtered_items_key") : null;
            otherBanks = new ArrayList<>(items != null ? items.size() : 0);

            if (items != null) {
                for (MapBankInfo item : items) {
                    if (item.getName().toLowerCase().contains(newText.toLowerCase())) {
                        otherBanks.add(item);
                    }
                }
            }
        } else {
            // Clearing the text restores both unfiltered lists from the arguments.
            setItems();
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Returning false leaves the SearchView to take its default action on the text change.
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search field expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search leaves the screen instead of showing the unfiltered list.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return true;
    }

    /**
     * Either list may come back null when its argument is missing; the adapter treats null the
     * same as empty.
     */
    private void setItems() {
        Bundle args = getArguments();
        userBanks = args != null ? args.getParcelableArrayList("user_filtered_items_key") : null;
        args = getArguments();
        otherBanks = args != null ? args.getParcelableArrayList("all_filtered_items_key") : null;
    }
}
