/*
 * Shows an account's organization and bank requisites in a tabbed pager and lets the user share
 * them as text. onCreateView reads the Account from the "account_key" argument and installs
 * PropsPagerAdapter. The adapter has two pages, resident and non-resident, when Currency.isRu
 * holds for the account's currency, and one page otherwise. Both the pages and the share action
 * derive isResident from the currency and the current page, then ask PropsHelper for the
 * organization and bank prop lists. Because they use the same rule, the shared text matches the
 * page on screen.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.utils.ActionUtils;
import ru.taltavia.faktura.jur.utils.InsetUtils;

public class AccountPropsFragment extends BaseFragment {

    /**
     * Filled from the arguments in onCreateView; null when there are no arguments, in which case
     * the pager and tabs are never set up.
     */
    public Account account;
    public ViewPager viewPager;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_props, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Toolbar menu clicks are routed straight into onOptionsItemSelected, so the share item is
        // handled there rather than through the activity's options menu.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(view12 -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        InsetUtils.applyTopInset(toolbar);

        Bundle bundle = getArguments();
        // Without a parcelled account only the toolbar is wired, and viewPager stays null.
        account = bundle != null ? bundle.getParcelable("account_key") : null;
        if (account != null) {

            viewPager = view.findViewById(R.id.view_pager);
            viewPager.setAdapter(new PropsPagerAdapter());
            InsetUtils.applyBottomInset(viewPager);

            TabLayout tabLayout = view.findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);
            // The tab strip uses the same condition as PropsPagerAdapter.getCount, so it is
            // visible only when there are two pages to switch between.
            tabLayout.setVisibility(Currency.isRu(account.getCurrencyCode()) ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.share_button) {

            Organization organization = BanksHelper.getCurrentOrganization();
            StringBuilder props = new StringBuilder();
            // Example: a rouble account viewed on tab index 1 gives false, so the non-resident
            // props are shared. A non-rouble account has only page 0 and also gives false.
            boolean isResident = Currency.isRu(account.getCurrencyCode()) && viewPager.getCurrentItem() == 0;
            Context context = getContext();
            // Reads account and viewPager set in onCreateView, so the share item works only after
            // the view was built with an account.
            List<PropsInfo> orgProps = PropsHelper.getAccountPropsInfo(organization, account, isResident);
            List<PropsInfo> bankProps = PropsHelper.getBankPropsInfo(account, isResident);
            if (!orgProps.isEmpty()) {
                for (PropsInfo prop : orgProps) {
                    String title = context.getString(prop.getTitleId());
                    String value = prop.getInfo();
                    // Props with an empty value are left out of the shared text. Each kept prop
                    // becomes a "Title: value" line that starts with a newline.
                    if (!TextUtils.isEmpty(value)) {
                        StringBuilder line = new StringBuilder()
                                .append("\n")
                                .append(title).append(": ").append(value);

                        props.append(line);
                    }
                }
            }
            if (!bankProps.isEmpty()) {
                // The extra newline leaves a blank line before the bank block. It is added
                // whenever the bank list is non-empty, even if no organization lines were written.
                props.append("\n");

                for (PropsInfo prop : bankProps) {
                    String title = context.getString(prop.getTitleId());
                    String value = prop.getInfo();
                    if (!TextUtils.isEmpty(value)) {
                        StringBuilder line = new StringBuilder()
                                .append("\n")
                                .append(title).append(": ").append(value);

                        props.append(line);
                    }
                }
            }

            String content = props.toString();
            // The title is formatted with the current organization's name, or with null when there
            // is no current organization.
            String title = getString(R.string.account_details_title,
                    organization != null ? organization.getName() : null);
            ActionUtils.sendText(getActivity(), content, title, null);
            // Returning true marks the share item as consumed; any other item id falls through to
            // false.
            return true;
        }
        return false;
    }

    /**
     * Builds each page on demand from the two PropsHelper lists, using the same isResident rule as
     * the share action.
     */
    public class PropsPagerAdapter extends PagerAdapter {

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // The page is inflated without attaching and then added explicitly. This lets the same
            // root be returned as the page key, which isViewFromObject compares by identity.
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_account_info, container, false);
            LinearLayout content = root.findViewById(R.id.content);
            container.addView(root);

            Organization organization = BanksHelper.getCurrentOrganization();

            List<PropsInfo> orgPropsInfo;
            @StringRes int orgTitle;

            boolean isResident = Currency.isRu(account.getCurrencyCode()) && position == 0;

            orgPropsInfo = PropsHelper.getAccountPropsInfo(organization, account, isResident);
            if (!orgPropsInfo.isEmpty()) {

                // The resident page uses the plain section titles; the other page uses the _en
                // title resources.
                orgTitle = isResident
                        ? R.string.account_props_org_title
                        : R.string.account_props_org_title_en;

                // View.inflate with content as root attaches the title layout to content and
                // returns content itself, so the new TextView is content's last child, found with
                // getChildCount() - 1.
                ViewGroup titleLayout = (ViewGroup) View.inflate(content.getContext(), R.layout.props_title, content);
                ((TextView) titleLayout.getChildAt(content.getChildCount() - 1)).setText(orgTitle);

                for (PropsInfo propsInfo : orgPropsInfo) {
                    @StringRes int titleId = propsInfo.getTitleId();
                    String info = propsInfo.getInfo();
                    // Unlike the share text, props here are added even when their info is empty.
                    PropsHelper.addPropsView(content.getContext().getString(titleId), info, content);
                }
            }

            List<PropsInfo> bankPropsInfo = PropsHelper.getBankPropsInfo(account, isResident);
            if (!bankPropsInfo.isEmpty()) {
                @StringRes int bankTitle = isResident
                        ? R.string.account_props_bank
                        : R.string.account_props_bank_en;

                ViewGroup titleLayout = (ViewGroup) View.inflate(content.getContext(), R.layout.props_title, content);
                ((TextView) titleLayout.getChildAt(content.getChildCount() - 1)).setText(bankTitle);

                for (PropsInfo propsInfo : bankPropsInfo) {
                    @StringRes int titleId = propsInfo.getTitleId();
                    String info = propsInfo.getInfo();
                    PropsHelper.addPropsView(content.getContext().getString(titleId), info, content);
                }
            }

            return root;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the root that instantiateItem added and returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Rouble accounts get a resident page (0) and a non-resident page (1); every other
            // currency gets a single page.
            return Currency.isRu(account.getCurrencyCode()) ? 2 : 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles appear only on the tab strip, which is hidden for single-page accounts, so
            // page 0's title is shown only for rouble accounts.
            @StringRes int title = position == 0
                    ? R.string.account_props_resident
                    : R.string.account_props_non_resident;
            return getString(title);
        }
    }
}
