/*
 * Binds a list of accounts, optionally preceded by one header view. Each row shows the account's
 * name, number and current service package, plus a warning box built from a package statement or a
 * scheduled future package. onBindViewHolder stores the account and any future package as view
 * tags. onClick reads them back from the clicked row and asks the listener, which must be an
 * AccountsServicePackageFragment, to open either the package list or the current package's
 * details. The adapter keeps the lists and the map it is given rather than copies.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.AccountsServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackagesFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class AccountsPackageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public LayoutInflater inflater;
    public ArrayList<Account> accounts;
    /**
     * Package statements keyed by account id. The map must be non-null, since every item bind
     * looks up its account in it.
     */
    public ArrayMap<Long, ServicePackageStatement> statements;

    /**
     * Scheduled package changes; may be null. The first entry whose account id matches is used for
     * that account.
     */
    public ArrayList<AccountServicePackage> futurePackages;

    public View header;
    /**
     * 1 when a header view exists, else 0, and it shifts adapter positions. Example: a header plus
     * 3 accounts gives 4 rows, and position 2 binds accounts[1].
     */
    public int headerOffset;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public Listener listener;

    public AccountsPackageAdapter(Listener listener, Context context, View header, ArrayList<Account> accounts,
                                  ArrayMap<Long, ServicePackageStatement> statements,
                                  ArrayList<AccountServicePackage> futurePackages) {
        inflater = LayoutInflater.from(context);
        headerOffset = header == null ? 0 : 1;
        this.header = header;
        this.listener = listener;
        this.accounts = accounts;
        this.statements = statements;
        this.futurePackages = futurePackages;
    }

    @Override
    public int getItemCount() {
        // With null accounts the count is 0, so a given header is not shown either.
        return accounts != null ? accounts.size() + headerOffset : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return headerOffset != 0 && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row is not bound; its view is shown as passed in.
        if (getItemViewType(position) == TYPE_ITEM) {
            Account account = accounts.get(position - headerOffset);
            ServicePackageStatement statement = statements.get(account.id);
            AccountServicePackage future = null;
            if (futurePackages != null) {
                for (AccountServicePackage futurePackage : futurePackages) {
                    if (futurePackage.getAccountId() == account.id) {
                        future = futurePackage;
                        break;
                    }
                }
            }
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.itemView.setTag(R.id.tag_account, account);
            // Holders are recycled, so the future-package tag is cleared on every bind and set
            // again only in the future-package branch below; onClick relies on it being null
            // otherwise.
            viewHolder.itemView.setTag(R.id.tag_req_key, null);
            viewHolder.name.setText(account.getName());
            viewHolder.number.setText(account.getNumber());

            Context context = viewHolder.itemView.getContext();

            ServicePackage accountPackage = account.getCurrentAccountServicePackage();
            if (accountPackage != null) {
                viewHolder.packageName.setText(accountPackage.getNameWithPrice(context));
            } else {
                viewHolder.packageName.setText(R.string.service_package_not_set);
            }
            // The package name turns to the error colour when no package is set or the account's
            // package has expired.
            boolean packgeAvailable = accountPackage != null && !account.isServicePackageExpired();
            viewHolder.packageName.
                    setTextColor(packgeAvailable ? UiUtils.PRIMARY_TEXT : UiUtils.ERROR_COLOR);


            boolean isShowWarning = false;
            // The border, the title and the name visibility are reset on each bind because the
            // processed branch below hides them, and a recycled row would keep that state.
            viewHolder.warningView.setBackgroundResource(R.drawable.rounded_warning_border);
            viewHolder.itemView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            viewHolder.warningName.setVisibility(View.VISIBLE);

            State state = statement == null ? null : statement.getState();
            // Priority: first a statement not yet processed, then a future package, then a
            // processed statement. The warning shows only when the account has no package or a
            // different code; for example, current package A with a pending statement for B shows
            // it, and one for A hides it.
            if (state != null && !PaymentStateGroup.PROCESSED.equals(state.getCode())) {
                isShowWarning = accountPackage == null || !accountPackage.isSameCode(statement.getServicePackageCode());
                // For a returned statement the title and name are filled even when isShowWarning
                // is false, but the box then stays hidden.
                if (PaymentStateGroup.RETURNED.equals(state.getCode())) {
                    viewHolder.warningTitle.setText(R.string.service_package_installation_change_returned);
                    viewHolder.warningName.setText(statement.getServicePackageName());
                } else if (isShowWarning) {
                    // The statement type picks between the set wording and the change wording.
                    boolean isSet = "SET_SERVICE_PACKAGE".equals(statement.getStatementType());
                    viewHolder.warningTitle.setText(isSet ? R.string.service_package_installation_set_text :
                            R.string.service_package_installation_change_text);
                    viewHolder.warningName.setText(statement.getServicePackageName());
                }
                viewHolder.warningDate.setVisibility(View.GONE);
            } else if (future != null && future.getServicePackage() != null) {
                // Only this branch tags the row with the future package, so a click can pass that
                // package on.
                viewHolder.itemView.setTag(R.id.tag_req_key, future);

                isShowWarning = accountPackage == null || !accountPackage.isSameCode(future.getServicePackage().getCode());
                if (isShowWarning) {
                    viewHolder.warningTitle.setText(R.string.service_package_installation_change_processed);
                    viewHolder.warningName.setText(future.getServicePackage().getName());

                    viewHolder.warningDate.setText(context.getString(
                            R.string.service_package_title_future, future.getStartDate()));
                    viewHolder.warningDate.setVisibility(View.VISIBLE);
                }

            } else if (state != null && PaymentStateGroup.PROCESSED.equals(state.getCode())) {
                isShowWarning = accountPackage == null || !accountPackage.isSameCode(statement.getServicePackageCode());

                // A processed statement shows a compact box that holds only the title and uses the
                // processed border.
                viewHolder.itemView.findViewById(R.id.title).setVisibility(View.GONE);
                viewHolder.warningTitle.setText(R.string.service_package_installation_change_processed);
                viewHolder.warningName.setVisibility(View.GONE);
                viewHolder.warningDate.setVisibility(View.GONE);
                viewHolder.warningView.
                        setBackgroundResource(R.drawable.rounded_processed_border);
            }

            // Each branch only decides isShowWarning; the whole box is shown or hidden here.
            viewHolder.warningView.setVisibility(isShowWarning ? View.VISIBLE : View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView number;

        public TextView packageName;

        public View warningView;
        public TextView warningTitle;
        public TextView warningName;
        public TextView warningDate;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
            packageName = itemView.findViewById(R.id.package_name);
            warningView = itemView.findViewById(R.id.warning);
            // The warning sub-views are looked up inside warningView, so they must sit in that
            // container of item_account_with_package.
            warningTitle = warningView.findViewById(R.id.warning_title);
            warningName = warningView.findViewById(R.id.warning_name);
            warningDate = warningView.findViewById(R.id.warning_date);
        }
    }

    @Override
    public void onClick(View v) {
        Account account = (Account) v.getTag(R.id.tag_account);
        AccountServicePackage request = (AccountServicePackage) v.getTag(R.id.tag_req_key);
        if (account != null) {
            // The listener must be an AccountsServicePackageFragment; innerClick is reached
            // through this cast.
            BaseFragment listenerFragment = (AccountsServicePackageFragment) listener;
            if (account.getCurrentAccountServicePackage() == null) {
                // Without a current package the package list opens, and it receives the tagged
                // future package, which may be null.
                listenerFragment.innerClick(ServicePackagesFragment.newInstance(account, request));
            } else {
                ServicePackage currentPackage = account.getCurrentAccountServicePackage();
                ServicePackageFragment packageFragment = null;
                if (currentPackage != null) {
                    packageFragment = new ServicePackageFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("account_key", account);
                    args.putParcelable("PACKAGE_KEY", currentPackage);
                    args.putBoolean("IS_CURRENT_KEY", true);
                    // True only when the tagged future package equals the current one.
                    args.putBoolean("IS_FUTURE_KEY",
                            request != null && currentPackage.equals(request.getServicePackage()));
                    args.putParcelable("FUTURE_PACKAGE_KEY", request);
                    args.putBoolean("IS_CHANGE_KEY", true);
                    packageFragment.setArguments(args);
                    packageFragment.setPageNameExtra("tariff-detail-page", null);
                }
                if (packageFragment != null) {
                    listenerFragment.innerClick(packageFragment);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_account_with_package, parent, false);
            // The adapter itself handles clicks on every item row and reads the tags set during
            // binding.
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }
        // Every other view type gets a FakeHolder wrapped around the same header view.
        return new FakeHolder(header);
    }

    /**
     * It declares no methods; onClick casts it to a fragment type to reach innerClick.
     */
    public interface Listener {

    }
}
