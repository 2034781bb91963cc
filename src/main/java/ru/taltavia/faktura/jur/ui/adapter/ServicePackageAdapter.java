/*
 * Lists the service packages available to an account as cards below a header, and labels the
 * account's current and scheduled future packages. Position 0 is the header and every later
 * position is one package card. Tapping a card packs the account, the package and its current or
 * future status into arguments for a ServicePackageFragment, which is handed to the list
 * fragment's innerClick. The ClickListener passed in must actually be a ServicePackagesFragment.
 * Both onClick and header creation cast it and read its account, futurePackage, currentPackage,
 * header and recyclerView fields.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackagesFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Адаптер для ServicePackagesFragment.
 * Элемент списка, это карточка изображения с описанием цены.
 */
public class ServicePackageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Must also be a ServicePackagesFragment, since the interface itself declares nothing and the
     * adapter casts to reach the fragment.
     */
    public ClickListener listener;
    public ArrayList<ServicePackage> packages;
    /**
     * Compared with each package by equals to find the one in use.
     */
    public ServicePackage currentPackage;
    /**
     * Matched to packages by id, and its start date appears in the future card's title.
     */
    public AccountServicePackage futurePackage;
    public LayoutInflater inflater;

    public static class PackageHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView name;
        public TextView priceView;

        public PackageHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            name = itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.price);
        }
    }

    public interface ClickListener {
    }

    public ServicePackageAdapter(
            ClickListener listener,
            ArrayList<ServicePackage> packages,
            AccountServicePackage futurePackage,
            ServicePackage currentPackage) {
        this.packages = packages;
        this.currentPackage = currentPackage;
        this.futurePackage = futurePackage;
        this.listener = listener;
        // The inflater stays null if the fragment has no context when the adapter is built.
        Context ctx = ((Fragment) this.listener).getContext();
        if (ctx != null) inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the header. Otherwise the count is one header
        // plus one row per package, so 3 packages give 4 rows.
        return (packages == null ? 0 : 1 + packages.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == 1) {
            // The index drops by one to skip the header at position 0.
            int position = i - 1;
            PackageHolder holder = (PackageHolder) viewHolder;
            ServicePackage servicePackage = packages.get(position);
            ServicePackage currentServicePackage = currentPackage;
            AccountServicePackage future = futurePackage;

            holder.itemView.setTag(R.id.tag_position, servicePackage);

            // The future package is matched by id, while the current one below is matched by
            // equals.
            boolean isFuture = future != null && future.getServicePackage() != null && future.getServicePackage().getId() == servicePackage.getId();
            boolean isCurrent = servicePackage.equals(currentServicePackage);

            // If a package is both current and future, the current label wins.
            if (isCurrent) {
                holder.icon.setImageResource(R.drawable.img_current_service_package);
                holder.title.setText(R.string.service_package_title_yours);
            } else if (isFuture) {
                holder.icon.setImageResource(R.drawable.img_future_service_package);
                holder.title.setText(holder.itemView.getContext().getString(R.string.service_package_title_future, future.getStartDate()));
            } else {
                // A remote image is requested only when the package has an image address, with the
                // default artwork as the placeholder.
                if (!TextUtils.isEmpty(servicePackage.getImageUri())) {
                    Glide.with(holder.icon.getContext())
                            .load(servicePackage.getImageUri())
                            .placeholder(R.drawable.img_service_package)
                            .into(holder.icon);
                }
                holder.icon.setImageResource(R.drawable.img_service_package);
                holder.title.setText(R.string.service_package_title);
            }

            // Only the current package's title gets the credit colour.
            holder.title.setTextColor(isCurrent ? UiUtils.getColor(R.color.credit_color) : UiUtils.SECONDARY_TEXT);
            holder.name.setText(servicePackage.getName());

            // Assumes every package has a currency, since getCode is called without a check.
            String price = NumberUtils.formatSumCur(servicePackage.getMonthlyPrice(), servicePackage.getCurrency().getCode());
            holder.priceView.setText(holder.itemView.getContext().getString(R.string.service_package_price_per_month, price));
            // The price line is hidden when formatting produced an empty string.
            holder.priceView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set only on package cards, so a missing tag means nothing happens.
        ServicePackage servicePackage = (ServicePackage) v.getTag(R.id.tag_position);
        if (servicePackage != null) {
            ServicePackagesFragment fragment = ((ServicePackagesFragment) listener);

            Account account = fragment.account;
            AccountServicePackage sp = fragment.futurePackage;

            ServicePackageFragment eventFragment = new ServicePackageFragment();

            Bundle bundle = new Bundle();

            bundle.putParcelable("account_key", account);
            bundle.putParcelable("PACKAGE_KEY", servicePackage);
            // The current flag here comes from the account's own current package, not from the
            // currentPackage field used when binding.
            bundle.putBoolean("IS_CURRENT_KEY", servicePackage.equals(account.getCurrentAccountServicePackage()));
            bundle.putBoolean("IS_FUTURE_KEY", sp != null && servicePackage.equals(sp.getServicePackage()));
            bundle.putParcelable("FUTURE_PACKAGE_KEY", sp);
            // Opened from the list, so the detail screen starts in non-change mode.
            bundle.putBoolean("IS_CHANGE_KEY", false);

            eventFragment.setArguments(bundle);
            eventFragment.setPageNameExtra("tariff-detail-page", null);

            fragment.innerClick(eventFragment);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        // The view-type argument, not a position: 1 means a package card.
        if (pos == 1) {
            View view = inflater.inflate(R.layout.item_service_package, viewGroup, false);
            return new PackageHolder(view, this);
        } else {
            ServicePackagesFragment fragment = (ServicePackagesFragment) listener;
            // Шапка создается один раз и хранится во фрагменте.
            if (fragment.header == null) {
                // The fragment's RecyclerView is passed only as the parent for layout parameters.
                // The view is not attached to it here (false).
                fragment.header = inflater.inflate(R.layout.item_service_packages_header, fragment.recyclerView, false);
                TextView headerView = (TextView) fragment.header.findViewById(R.id.header);
                boolean isResponsible = fragment.account.getSettings() != null
                        && fragment.account.getSettings().isResponsibleForAccount();
                // Accounts that already have a package get "change" wording, the others get
                // "select" wording. Each is worded further by whether the user is responsible for
                // the account.
                if (fragment.currentPackage != null) {
                    String info = fragment.getString(isResponsible ? R.string.service_package_change_header_responsible
                            : R.string.service_package_change_header_info);
                    headerView.setText(fragment.getString(R.string.service_package_change_header,
                            fragment.account.getNumber(), info));
                } else {
                    String info = fragment.getString(isResponsible ? R.string.service_package_select_header_responsible
                            : R.string.service_package_select_header_info);
                    headerView.setText(fragment.getString(R.string.service_package_select_header,
                            fragment.account.getNumber(), info));
                }
            }
            return new FakeHolder(fragment.header);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header, and every other row is a package card.
        return position == 0 ? 0 : 1;
    }

}
