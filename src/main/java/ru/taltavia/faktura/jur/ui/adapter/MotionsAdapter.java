/*
 * Shows account movements grouped under date headers, extending the shared operation adapter with
 * its own row layout, per-date turnover totals and a tap that opens a detail popup. The one
 * listener object serves as several things: a Fragment for the context in the constructor, an
 * OperationEndlessFragment for the view-state container, and a MotionsFragment on click. type
 * decides which turnover sides headers show, and turnoverTotals supplies the per-date amounts.
 * Both fields are read at bind time, so after changing them the rows need a rebind.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.model.AdapterElementWithDate;
import ru.taltavia.faktura.jur.model.AdapterOperation;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.TurnoverTotal;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.MotionsFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationEndlessFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationPopupFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MotionsAdapter extends OperationAdapter<Motion> {

    public ClickListener clickListener;

    public String type;
    /**
     * May stay null, in which case headers are bound with no totals and both sums are hidden.
     */
    public TurnoverTotalsList turnoverTotals;

    public MotionsAdapter(ClickListener clickListener, boolean showState, boolean fakeItemInBottom, String type) {
        // The listener is cast to Fragment so that its context can build the inflater in the
        // parent adapter.
        super(((Fragment) clickListener).getContext(), showState, fakeItemInBottom);
        this.clickListener = clickListener;
        this.type = type;
    }

    public interface ClickListener {
    }

    @NonNull
    @Override
    public View getViewStateView() {
        return ((OperationEndlessFragment) clickListener).viewState.container;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        switch (getItemViewType(i)) {
            case VIEW_TYPE_OPERATION: { // Операции
                // headerOffset shifts adapter positions past leading rows; for example, with
                // headerOffset 1, position 3 reads dataList element 2.
                int index = i - headerOffset;
                AdapterOperation operation = dataList.get(index);
                MotionHolder holder = (MotionHolder) viewHolder;
                Motion motion = (Motion) operation;
                // The motion is stored as a view tag so that the shared onClick can recover it
                // from the view alone, without a position.
                holder.itemView.setTag(R.id.tag_operation, motion);
                holder.amount.setText(NumberUtils.formatSignedSumCurWithSpan(motion.getAmount(), motion.getCurrencyCode()));
                // The text colour follows the sign of the amount, matching the signed format on
                // the line above.
                holder.amount.setTextColor(UiUtils.getSumColor(motion.getAmount()));
                Context ctx = holder.number.getContext();
                holder.number.setText(ctx.getString(R.string.operation_type_number, motion.getDocName(), motion.getNumber()));
                holder.purpose.setText(motion.getNameForAdapter());
            }
            break;
            case VIEW_TYPE_HEADER: { // заголовок
                // The parent bind fills holder.date and holder.dayOfWeek, which the posted header
                // text below reads, so it must run first.
                super.onBindViewHolder(viewHolder, i);
                HeaderHolder holder = (HeaderHolder) viewHolder;
                int index = i - headerOffset;
                // Totals are keyed by the date of the element after the header, which is the first
                // movement under that date.
                AdapterElementWithDate nextItem = dataList.get(index + 1);
                if (nextItem != null) {
                    TurnoverTotal total = turnoverTotals != null ? turnoverTotals.get(nextItem.getDate()) : null;
                    holder.bindTurnovers(type, total);
                }
                // Posting defers setting the text to the view's message queue; date and dayOfWeek
                // are read when the runnable runs.
                holder.headerName.post(() -> holder.headerName.setText(
                        holder.headerName.getContext().getString(R.string.header_date, holder.date, holder.dayOfWeek)));
            }
            break;
            default: {
                super.onBindViewHolder(viewHolder, i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ищем элемент для клика.
        while (v.getId() != R.id.tag_operation && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // The loop stops at a view whose id is tag_operation or at the top of the view tree; a
        // view with no motion tag returns null, and the click does nothing.
        Motion operation = (Motion) v.getTag(R.id.tag_operation);
        if (operation != null) {
            MotionsFragment fragment = (MotionsFragment) clickListener;
            OperationPopupFragment popup = new OperationPopupFragment();
            Bundle args = new Bundle();
            // The popup gets the tapped motion and the fragment's current accountId under fixed
            // keys, and the fragment opens it through popupClick.
            args.putParcelable("detail_operation_key", operation);
            args.putLong("json/getAccount", fragment.accountId);
            popup.setArguments(args);
            popup.setPageNameExtra("statement-detail-page", null);
            fragment.popupClick(popup);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_OPERATION) {
            final View view = inflater.inflate(MotionHolder.LAYOUT_ID, parent, false);
            // The adapter itself listens on every movement row; rows of other types come from the
            // parent without this listener.
            view.setOnClickListener(this);
            return new MotionHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Holder for one movement row, built from LAYOUT_ID, with the purpose, amount and number views
     * filled in by onBindViewHolder.
     */
    public static class MotionHolder extends RecyclerView.ViewHolder {
        @LayoutRes
        static final int LAYOUT_ID = R.layout.item_motion;
        public TextView purpose;
        public TextView amount;
        public TextView number;

        public MotionHolder(View itemView) {
            super(itemView);
            purpose = itemView.findViewById(R.id.purpose);
            amount = itemView.findViewById(R.id.amount);
            number = itemView.findViewById(R.id.number);
        }
    }
}
