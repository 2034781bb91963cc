/*
 * Lists market sections, each with an image loaded by Glide, a name and a short description, and
 * reports a tap to a ClickListener along with the tapped section. There is no constructor: the
 * caller fills the public rules and listener fields. The listener must be set before any row is
 * tapped, because the click lambda calls it directly.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class MarketGroupsAdapter extends RecyclerView.Adapter {
    public ArrayList<MarketSection> rules;

    public ClickListener listener;

    public interface ClickListener {
        void onClick(MarketSection section);
    }

    public class MarketItemHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView icon;
        public TextView title;
        public TextView description;

        public MarketItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return rules == null ? 0 : rules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketItemHolder groupHolder = (MarketItemHolder) holder;
        final MarketSection section = rules.get(position);

        // Glide shows img_service_package until the image at the section's URI has loaded into the
        // icon.
        Glide.with(groupHolder.icon.getContext())
                .load(section.getImageUri()).placeholder(R.drawable.img_service_package)
                .into(groupHolder.icon);
        // The name and description both pass through UiUtilsKt.toHtml before display.
        groupHolder.title.setText(UiUtilsKt.toHtml(section.getName()));
        groupHolder.description.setText(UiUtilsKt.toHtml(section.getShortDescription()));
        // The lambda captures this section, so a recycled holder reports the item it was most
        // recently bound to.
        groupHolder.view.setOnClickListener(v -> listener.onClick(section));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflates from the parent's context on each call instead of holding an inflater field.
        LayoutInflater inflater = LayoutInflater.from(context);
        return new MarketItemHolder(inflater.inflate(R.layout.item_market_groups, parent, false));
    }
}
