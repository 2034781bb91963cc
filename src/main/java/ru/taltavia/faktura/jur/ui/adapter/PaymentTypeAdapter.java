/*
 * Shows an array of payment types as icon-and-caption tiles in a RecyclerView and reports a tapped
 * tile's type through the Listener. A null array counts as empty. Every position uses the same
 * tile layout, and each bind installs a fresh click handler for its position.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;

/**
 * @see ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragment
 */
public class PaymentTypeAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference and not final, so replacing the array changes what both binding and the
     * click handlers read.
     */
    public PaymentType[] paymentTypes;

    public final Listener listener;

    public interface Listener {
        void onClick(PaymentType type);
    }

    public PaymentTypeAdapter(PaymentType[] paymentTypes, Listener listener) {
        this.paymentTypes = paymentTypes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With a null array there are zero rows, so onBindViewHolder never indexes into it.
        return paymentTypes == null ? 0 : paymentTypes.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        ItemHolder itemHolder = (ItemHolder) holder;
        PaymentType paymentType = paymentTypes[i];

        itemHolder.textView.setText(paymentType.title);
        itemHolder.iconView.setImageResource(paymentType.iconSmall);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is read again at tap time with the position captured at bind time. The
                // reported type is whatever sits at index i when the user taps.
                PaymentType type = paymentTypes[i];
                listener.onClick(type);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_square_icon_text, viewGroup, false));
    }

    /**
     * Looks up the icon and text views once per inflated tile, so binding does not search the view
     * tree again.
     */
    static public class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView textView;

        public ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

}
