/*
 * Shows a title and a pluralized count of selected items inside a container; hideData collapses
 * the container and setData shows it again, so the two calls can alternate on a recycled holder.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.rostfinance.R;

public class MultipleItemsViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView title;
    public TextView selectedItems;

    public MultipleItemsViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.multi_items_container);
        title = itemView.findViewById(R.id.title);
        selectedItems = itemView.findViewById(R.id.selected_items);
    }

    public void hideData() {
        container.setVisibility(View.GONE);
    }

    public void setData(@StringRes int titleId, @PluralsRes int itemsId, int size) {
        container.setVisibility(View.VISIBLE);
        title.setText(titleId);
        // size is used twice, to pick the quantity form and as its format argument; for example,
        // size 3 picks the form for 3 and puts 3 into it.
        selectedItems.setText(itemView.getContext().getResources().getQuantityString(itemsId, size, size));
    }
}
