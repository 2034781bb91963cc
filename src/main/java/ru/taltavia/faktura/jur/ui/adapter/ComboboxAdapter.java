/*
 * Lists SelectItem choices in a RecyclerView and marks each selected one with a check view. The
 * single-item constructor wraps its selection in a new list and turns multiple choice off; the
 * list constructor keeps the caller's list and turns it on. A click finds the row's item through
 * its view tag, updates the selection, tells the SelectItemFragment and redraws all rows. Items
 * with an empty id are drawn in the secondary text colour.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ComboboxAdapter extends SelectItemFragment.AdapterWithSelectedItems<SelectItem> implements View.OnClickListener {
    public LayoutInflater inflater;
    public List<SelectItem> items;
    public List<SelectItem> selectedItems;
    public SelectItemFragment<SelectItem> listener;
    public boolean isMultipleChoiceEnabled;

    public ComboboxAdapter(Context ctx, List<SelectItem> items, SelectItem selectedItem, SelectItemFragment<SelectItem> listener) {
        inflater = LayoutInflater.from(ctx);
        this.items = items;
        selectedItems = new ArrayList<>();
        selectedItems.add(selectedItem);
        this.listener = listener;
        isMultipleChoiceEnabled = false;
    }

    public ComboboxAdapter(Context ctx, List<SelectItem> items, List<SelectItem> selectedItems, SelectItemFragment<SelectItem> listener) {
        inflater = LayoutInflater.from(ctx);
        this.items = items;
        // The caller's list is kept as is, not copied, so selection changes made by clicks appear
        // in it directly.
        this.selectedItems = selectedItems;
        this.listener = listener;
        isMultipleChoiceEnabled = true;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public List<SelectItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectItem item = items.get(position);
        boolean checked = selectedItems != null && selectedItems.contains(item);
        ViewHolder h = (ViewHolder) holder;
        String id = item.id;
        String name = item.name;

        h.name.setText(name);
        h.checked.setVisibility(checked ? View.VISIBLE : View.GONE);
        // An item with a null or empty id is styled as a header, but it is still tagged and
        // clickable like any other row.
        boolean isHeader = TextUtils.isEmpty(id);
        h.name.setTextColor(isHeader ? UiUtils.SECONDARY_TEXT : UiUtils.PRIMARY_TEXT);
        holder.itemView.setTag(R.id.tag_req_key, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.simple_list_item, parent, false);
        // One listener is set per created view; the item is read from the tag at click time, so a
        // recycled view reports whatever item it is currently bound to.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        SelectItem item = (SelectItem) view.getTag(R.id.tag_req_key);
        if (item != null) {
            // In single-choice mode the list is cleared first, so the later contains check is
            // always false and the clicked item is added back; tapping the selected item therefore
            // keeps it selected rather than clearing it.
            if (!isMultipleChoiceEnabled) {
                selectedItems.clear();
            }
            // In multiple-choice mode a click toggles membership: clicking A with [A, B] selected
            // leaves [B], clicking C gives [A, B, C].
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            listener.onItemSelected(item);
            // A full redraw is needed because, in single-choice mode, the previously checked row
            // elsewhere in the list must lose its check.
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public View checked;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text1);
            checked = itemView.findViewById(R.id.check);
        }
    }
}
