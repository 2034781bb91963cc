/*
 * Fills the product picker of a SelectItemFragment with products such as accounts, deposits or
 * loans, and marks which are selected and which are restricted. A null entry in the list is a
 * placeholder row. It becomes an "all products" row (type 2) when the fragment's select control
 * allows an empty value, and a section title (type 3) otherwise. Real products are type 1. Tapping
 * a row changes selectedProducts, notifies the listener and rebinds the whole list.
 * getSelectedItems hands back that same list, so the caller and the adapter share one selection.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.R$layout;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Адаптер для спинера выбора счета/вклада/кредита.
 * Поддерживает режим множественного выбора.
 */
public class ProductsSpinnerAdapter<Type extends Product>
        extends SelectItemFragment.AdapterWithSelectedItems<Type>
        implements View.OnClickListener {

    /**
     * A copy of the caller's list, so later edits to the original do not change the rows. Null
     * elements are the placeholder rows.
     */
    public ArrayList<Type> shownProducts;
    /**
     * Changed in place by onClick. A null element here stands for the "all products" choice.
     */
    public List<Type> selectedProducts;
    public SelectItemFragment<Type> listener;
    public LayoutInflater inflater;
    public int allProductsTitle;
    public boolean isMultipleChoiceEnabled;
    public List<AccountRestriction> restrictions;

    /**
     * Single-choice form. selectedType goes into a new one-element list and may be null, which
     * marks the "all products" row as chosen.
     */
    public ProductsSpinnerAdapter(ArrayList<Type> products, Type selectedType, SelectItemFragment<Type> listener, int allProductsTitle, List<AccountRestriction> restrictions) {
        List<Type> selected = new ArrayList<>(1);
        selected.add(selectedType);
        selectedProducts = selected;
        shownProducts = new ArrayList<>(products);
        this.listener = listener;
        this.allProductsTitle = allProductsTitle;
        this.isMultipleChoiceEnabled = false;
        // The inflater comes from the listener fragment's context, so the adapter must be built
        // while that context is available.
        inflater = LayoutInflater.from(listener.getContext());
        this.restrictions = restrictions;
    }

    /**
     * @param products                 Продукты для показа.
     * @param selectedProducts         Выбранные продукты.
     * @param listener                 Листенер для фрагмента/активити.
     * @param allProductsTitle         Ресурс названия позиции которая отвечает за все продукты.
     * @param isMultipleChoiceEnabled  Разрешен ли множественный выбор одновременно.
     */
    public ProductsSpinnerAdapter(
            ArrayList<Type> products,
            List<Type> selectedProducts,
            SelectItemFragment<Type> listener,
            int allProductsTitle,
            boolean isMultipleChoiceEnabled,
            ArrayList<AccountRestriction> restrictions) {

        // Stored by reference, not copied, so taps change the caller's own list.
        this.selectedProducts = selectedProducts;
        shownProducts = new ArrayList<>(products);
        this.listener = listener;
        this.allProductsTitle = allProductsTitle;
        this.isMultipleChoiceEnabled = isMultipleChoiceEnabled;
        this.restrictions = restrictions;
        inflater = LayoutInflater.from(listener.getContext());
    }

    @Override
    public int getItemCount() {
        return (shownProducts != null) ? shownProducts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Product product = shownProducts.get(position);

        if (product == null) {
            // For a null entry the result depends on the fragment's select control. If an empty
            // value is allowed the row is type 2 (a tappable "all products" row), otherwise type 3
            // (a plain title).
            return listener.selectControl.isEmptyValueAllowed() ? 2 : 3;
        }

        return 1;
    }

    @Override
    public List<Type> getSelectedItems() {
        return selectedProducts;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) { // Обычный элемент.
            Product product = shownProducts.get(position);
            // The selected check uses contains, which compares with equals, not identity.
            boolean selected = selectedProducts != null && selectedProducts.contains(product);

            ViewHolder vh = (ViewHolder) holder;
            // enabled is always passed as true here, so setData lets the name and number wrap onto
            // several lines.
            vh.setData(product, selected, true, R$layout.isAccountRestricted(product, restrictions));
            // The tag is how onClick later finds the product. Placeholder rows never get this tag.
            holder.itemView.setTag(R.id.tag_req_key, product);
        } else if (getItemViewType(position) == 3) {
            TextView title = holder.itemView.findViewById(R.id.title);
            title.setText(R.string.accounts_and_statements);
        } else { // Позиция «все продукты».
            holder.itemView.setBackgroundColor(UiUtils.getColor(R.color.fr_light_accent_bg));
            ((TextView) holder.itemView.findViewById(R.id.text1)).setText(allProductsTitle);

            // Example: single choice with selectedProducts = [null] counts as nothing selected.
            // The check mark appears only if an empty value is also allowed.
            boolean nothingSelected = selectedProducts == null || selectedProducts.isEmpty()
                    || (!isMultipleChoiceEnabled && selectedProducts.contains(null));
            // Если спинер может не хавать никаких счетов.
            holder.itemView.findViewById(R.id.check).setVisibility(
                    nothingSelected && listener.selectControl.isEmptyValueAllowed() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Type-2 rows get this listener but never a tag, so tapping "all products" yields null and
        // null is what gets selected or toggled.
        Type product = (Type) v.getTag(R.id.tag_req_key);

        if (!isMultipleChoiceEnabled) {
            // In single choice the list is emptied first, so the contains test below is always
            // false and the tapped product is added. A tap in this mode never deselects.
            selectedProducts.clear();
        }

        if (selectedProducts.contains(product)) {
            selectedProducts.remove(product);
        } else {
            selectedProducts.add(product);
        }

        listener.onItemSelected(product);

        // A full refresh is used because the row that lost its selection can be anywhere in the
        // list.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v;
        if (type == 2) {
            v = inflater.inflate(R.layout.simple_list_item, viewGroup, false);
        } else if (type == 3) {
            v = inflater.inflate(R.layout.item_search_title, viewGroup, false);
        } else {
            v = inflater.inflate(R.layout.item_list_account, viewGroup, false);
        }
        // Title rows stay inert. Product rows and the "all products" row both route taps to
        // onClick.
        if (type != 3) v.setOnClickListener(this);
        // Every type gets the same holder class. For the simpler layouts some view lookups may
        // find nothing, which is harmless because setData runs only for type 1.
        return new ViewHolder(v, true);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView number;
        public TextView current;
        public View restriction;

        public boolean isCheckable;

        public ViewHolder(View itemView, boolean isCheckable) {
            super(itemView);
            restriction = itemView.findViewById(R.id.restriction);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
            current = itemView.findViewById(R.id.current);
            this.isCheckable = isCheckable;
        }

        public void setData(Product product, boolean selected, boolean enabled, boolean isRestricted) {
            Context ctx = itemView.getContext();

            // The selected state is drawn only for checkable holders, and this adapter always
            // creates them checkable.
            itemView.setSelected(isCheckable && selected);

            // The restriction marker is optional in the layout, hence the null check.
            if (restriction != null) {
                restriction.setVisibility(isRestricted ? View.VISIBLE : View.GONE);
            }

            name.setText(product.getListSubtitle(ctx));
            // An empty subtitle collapses its view instead of leaving a blank line.
            name.setVisibility(name.getText().length() > 0 ? View.VISIBLE : View.GONE);

            if (product.isTransit()) {
                number.setVisibility(View.VISIBLE);

                // The transit mark follows the title after two spaces. The styled span runs from
                // the last space in the whole string to its end. With title "40702" and mark "tr",
                // the string is "40702  tr" and the span covers indices 6 to 9.
                String display = product.getListTitle(ctx) + "  " + ctx.getString(R.string.account_transit_short);
                Spannable span = new SpannableString(display);
                int borderPos = display.lastIndexOf(" ");
                int borderEnd = display.length();

                // Semi-transparent grey, applied together with a size of 12 density-independent
                // pixels (the true flag).
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#80454850")), borderPos, borderEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(12, true), borderPos, borderEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                number.setText(span);
            } else {
                number.setVisibility(View.VISIBLE);
                number.setText(product.getListTitle(ctx));
            }

            current.setText(product.getListInfo(ctx));
            current.setVisibility(current.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // When stretch is true, neither line is limited to one. A transit number is never
            // limited to one line, because its styled mark has to show.
            boolean stretch = enabled;
            name.setSingleLine(!stretch);
            number.setSingleLine(!product.isTransit() && !stretch);
        }
    }

}
