/*
 * Base for lists that show either the user's recent choices or server search results, depending on
 * whether the typed query has reached a minimum length. Subclasses supply the holder, binding,
 * result count, query length, threshold and empty view. View types are -1 for the empty view, 0
 * for the recents title, 1 for a recent item and 2 for a search result. A tap reports the view's
 * SelectItem tag to the listener, and a long press on a recent item opens a dialog offering to
 * delete it. The listener must be a Fragment, and for long presses a SearchByServerFragment,
 * because both are cast.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.DeleteRecentDialog;
import ru.taltavia.faktura.jur.ui.fragment.SearchByServerFragment;

public abstract class SearchByServerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Read only while the query is below the threshold, but must then be non-null.
     */
    public List<SelectItem> recentItems;
    public LayoutInflater inflater;
    public Listener listener;

    public SearchByServerAdapter(Listener listener) {
        // The listener is cast to Fragment to get a context, so passing a non-Fragment listener
        // fails here.
        inflater = LayoutInflater.from(((Fragment) listener).getContext());
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (getSearchLength() >= getMinSymbolsForSearch()) {
            // At least one row, so an empty result set still has a slot for the empty view (type
            // -1).
            return Math.max(1, getItemSize());
        } else {
            // Example: three recent items give four rows, the title plus three. No recent items
            // give one row, which becomes the empty view.
            return recentItems.isEmpty() ? 1 : 1 + recentItems.size(); // заголовок недавних + сами недавние
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getSearchLength() >= getMinSymbolsForSearch()) {
            // Every position gets the same type in search mode, either all results or a single
            // empty-view row.
            return getItemSize() > 0 ? 2 : -1;
        } else {
            if (!recentItems.isEmpty()) {
                return position == 0 ? 0 : 1;
            } else {
                return -1;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only recent items are bound here. Search-result rows (type 2) are not handled by this
        // method.
        if (getItemViewType(position) == 1) {
            // The index drops by one to skip the title row at position 0.
            bindItemHolder(holder, recentItems.get(position - 1), position);
        }
    }

    @Override
    public void onClick(View v) {
        // Expects bindItemHolder to have stored the SelectItem as the view's tag.
        listener.onItemClick((SelectItem) v.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case -1:
                View emptyView = getEmptyView(parent);
                return new FakeHolder(emptyView);
            case 0:
                View v = inflater.inflate(R.layout.item_recents_title, parent, false);
                return new FakeHolder(v);
            case 1:
            case 2:
                RecyclerView.ViewHolder holder = getItemHolder(parent);
                holder.itemView.setOnClickListener(this);
                if (type == 1) {
                    // Only recent items can be deleted, so search results get no long-press
                    // handler.
                    holder.itemView.setOnLongClickListener(this);
                }
                return holder;
        }
        // Fallback for any unexpected view type: an empty plain view.
        return new FakeHolder(new View(parent.getContext()));
    }


    @Override
    public boolean onLongClick(View v) {
        // Долгое нажатие на недавний элемент предлагает удалить его.
        SearchByServerFragment fragment = (SearchByServerFragment) listener;
        DeleteRecentDialog dialog = new DeleteRecentDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("recent", (SelectItem) v.getTag());
        dialog.setArguments(bundle);
        dialog.show(fragment.getParentFragmentManager(), "up");
        return true;
    }

    public abstract RecyclerView.ViewHolder getItemHolder(ViewGroup parent);

    public abstract void bindItemHolder(RecyclerView.ViewHolder holder, SelectItem item, int position);

    public abstract int getItemSize();

    public abstract int getSearchLength();

    public abstract int getMinSymbolsForSearch();

    public abstract View getEmptyView(ViewGroup parent);

    public interface Listener {
        void onItemClick(SelectItem item);
    }

}
