/*
 * Shows templates as rows whose layout is chosen by the caller, each with its name and an optional
 * payment-type icon. Tapping a row reports the template's ID to the listener.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.PaymentsUiUtils;

public class TemplateAdapter extends RecyclerView.Adapter {

    public ArrayList<Template> templates;
    public final Listener listener;
    /**
     * The layout must contain R.id.text. R.id.icon is optional.
     */
    public int itemLayoutId;

    public TemplateAdapter(ArrayList<Template> templates, int itemLayoutId, Listener listener) {
        this.templates = templates;
        this.listener = listener;
        this.itemLayoutId = itemLayoutId;
    }

    public interface Listener {
        void onClick(long id);
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Template item = templates.get(position);
        ItemHolder h = (ItemHolder) holder;
        // Layouts without an icon view leave icon null, so the icon step is skipped for them.
        if (h.icon != null) {
            PaymentsUiUtils.setPaymentTypeIcon(h.icon, item.getPaymentType());
        }
        h.text.setText(item.getName());
        // The click handler is replaced on every bind, so a recycled row always reports the ID of
        // the template it currently shows.
        h.itemView.setOnClickListener(v -> listener.onClick(item.getId()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(
                LayoutInflater.from(
                        parent.getContext()).inflate(itemLayoutId, parent, false));
    }


    public static class ItemHolder extends RecyclerView.ViewHolder  {

        public ImageView icon;
        public TextView text;

        public ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            text = view.findViewById(R.id.text);
        }

    }

}
