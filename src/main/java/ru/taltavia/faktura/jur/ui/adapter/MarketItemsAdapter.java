/*
 * Shows market items in a RecyclerView, one row per item, with an image loaded by Glide, an
 * HTML-rendered name and short description, and a tap that hands the item to a listener. The
 * caller fills the public items list and sets listener directly. The adapter reads both only at
 * bind and click time, so they can be assigned after it is attached.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class MarketItemsAdapter extends RecyclerView.Adapter {
    public ArrayList<MarketItem> items;
    public ClickListener listener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached to the list before any items
        // are assigned.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MarketItemHolder itemHolder = (MarketItemHolder) holder;
        final MarketItem item = items.get(position);
        // The request is tied to the icon's context, and the service-package image shows while the
        // item's image loads.
        Glide.with(itemHolder.icon.getContext())
                .load(item.getImageUri())
                .placeholder(R.drawable.img_service_package)
                .into(itemHolder.icon);
        itemHolder.title.setText(UiUtilsKt.toHtml(item.getName()));
        itemHolder.description.setText(UiUtilsKt.toHtml(item.getShortDescription()));
        // The lambda captures the bound item rather than the position, so a tap reports that exact
        // item; listener is read only when the tap happens.
        itemHolder.view.setOnClickListener(v -> listener.onClick(item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_market_groups, viewGroup, false);
        return new MarketItemHolder(view);
    }

    public interface ClickListener {
        void onClick(MarketItem item);
    }

    /**
     * Caches the row's icon, title and description views once per inflated row, so rebinding a
     * recycled row does no further view lookups.
     */
    public class MarketItemHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView icon;
        public TextView title, description;

        public MarketItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);

        }
    }
}
