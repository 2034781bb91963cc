/*
 * Offers a single choice among picture items, each row loading its image with Glide and showing
 * the item's name. When an info URL is given, a null entry is placed at position 0 and drawn as a
 * header row whose text opens that URL. Clicks tell the rows apart by their view tag: a row with
 * an item updates the selection and notifies the SelectItemFragment, while the untagged header
 * opens the URL through ActionUtils.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.SelectPictureItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.utils.ActionUtils;

public class ComboboxPictureAdapter extends SelectItemFragment.AdapterWithSelectedItems<SelectItem> implements View.OnClickListener {
    public LayoutInflater inflater;
    public List<SelectPictureItem> items;
    public SelectItem selectedItem;
    public SelectItemFragment<SelectItem> listener;
    public String infoUrl;

    public ComboboxPictureAdapter(Context ctx, List<SelectItem> items, SelectItem selectedItem,
                                  SelectItemFragment<SelectItem> listener, String infoUrl) {
        inflater = LayoutInflater.from(ctx);
        this.selectedItem = selectedItem;
        this.listener = listener;
        this.infoUrl = infoUrl;
        this.items = new ArrayList<>();
        if (infoUrl != null) {
            // The null placeholder shifts the real items by one, so input item i appears at
            // position i + 1.
            this.items.add(0, null);
        }
        if (items != null) {
            for (SelectItem item : items) {
                // Every input item must be a SelectPictureItem; any other SelectItem makes this
                // cast throw.
                this.items.add((SelectPictureItem) item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the view type, and onCreateViewHolder inflates whatever id it receives.
        return infoUrl != null && position == 0 ? R.layout.header_list_item : R.layout.item_picture_item;
    }

    @Override
    public List<SelectItem> getSelectedItems() {
        // Returns a one-element immutable list, which holds null when nothing has been selected.
        return Collections.singletonList(selectedItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Repeats the test in getItemViewType so binding picks the same branch as creation for
        // this position.
        final int viewType = infoUrl != null && position == 0 ? R.layout.header_list_item : R.layout.item_picture_item;
        if (viewType == R.layout.header_list_item) {
            ViewHolder h = (ViewHolder) holder;
            h.text.setText(R.string.corp_card_products_more);
            // The header text is never given an item tag, so a click on it reaches the branch in
            // onClick that opens the info URL.
            h.text.setOnClickListener(this);
        } else {
            final SelectPictureItem item = items.get(position);
            // The placeholder drawable is shown while the picture loads.
            Glide.with(inflater.getContext())
                    .load(item.pictureUrl)
                    .placeholder(R.drawable.ic_card_default)
                    .into(((ViewHolder) holder).icon);
            ((ViewHolder) holder).text.setText(item.name);
            // The tag lets onClick recover which item this recycled view is currently bound to.
            holder.itemView.setTag(R.id.tag_req_key, item);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        // A null tag is taken to mean the header row.
        SelectItem item = (SelectItem) view.getTag(R.id.tag_req_key);
        if (item != null) {
            selectedItem = item;
            listener.onItemSelected(item);
            notifyDataSetChanged();
        } else {
            // The URL is opened from the fragment's activity.
            ActionUtils.actionView(listener.getActivity(), infoUrl);
        }
    }

    /**
     * One holder class serves both layouts; fields whose ids a layout lacks stay null, and the
     * header branch uses only text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }
}
