/*
 * Shows a filter screen for map points: it reads the Filter passed in the arguments under
 * "filter_value", fills a bank picker and one switch per point type, and on the apply menu item
 * posts a new Filter as the "filter_applied" fragment result before going back. Bank lists come
 * from BanksHelper and, only when no session id is set, from main banks in the local location
 * database that the user does not already have. onCreate listens for "bank_selected" results and
 * routes them to onBankSelected, which also decides whether the work-now switch is shown. The
 * views bound in onCreateView must exist before onOptionsItemSelected or onBankSelected run.
 */
package ru.taltavia.faktura.jur.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.platform_services.maps.PointType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.MapBankFilterDialog;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.network.AbstractSession;

public class MapFilterFragment extends BaseFragment {

    /**
     * Holds the selected bank's display name as its text and its BIC as its tag; both are read
     * back when the filter is applied.
     */
    public TextView bankName;
    public LinearLayout typesGroup;
    /**
     * Banks of the user, with the single bank put first when it had to be added; filled once in
     * onCreateView.
     */
    public ArrayList<MapBankInfo> userBanks;
    /**
     * Main banks from the local banks table that are not in userBanks; stays empty while a session
     * id is set.
     */
    public ArrayList<MapBankInfo> otherBanks;
    /**
     * Container of the work-now switch, shown only when the selected bank has objects with a
     * working time.
     */
    public View workNowGroup;
    public SwitchCompat workNowSwitch;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_filter, container, false);
        // Without a filter the bare layout is returned and none of the fields are set, so the
        // other methods, which use these fields, need a filter to have been passed.
        Filter filter = getArguments() != null ? getArguments().getParcelable("filter_value") : null;
        if (filter == null) {
            return rootView;
        }
        bankName = rootView.findViewById(R.id.bank_name);
        typesGroup = rootView.findViewById(R.id.types);
        userBanks = new ArrayList<>();
        otherBanks = new ArrayList<>();

        List<MapBankInfo> fUserBanks = userBanks;
        // The database opened here is closed exactly once on each branch below, after its last
        // query.
        SQLiteDatabase db = LocationDbHelper.getInstance().openDatabase();
        boolean hasSingleBank = BanksHelper.isSingleBank();
        StringBuilder exceptionBanksQuery = new StringBuilder();
        ArrayList<String> exceptionBanksArgs = new ArrayList<>();
        String singleBic = hasSingleBank ? FakturaApp.getContext().getString(R.string.single_bank_bic) : null;
        // Becomes true once a bank's BIC equals singleBic and is not checked again after that.
        boolean atLeastOnce = false;
        ArrayList<Bank> banks = BanksHelper.instance.banks;
        if (banks != null) {
            for (Bank bank : banks) {
                //remember whether the single bank is already among the user's banks
                if (hasSingleBank && !atLeastOnce) {
                    atLeastOnce = bank.getBic().equals(singleBic);
                }
                fUserBanks.add(new MapBankInfo(bank.getName(), bank.getBic()));
            }
        }
        // In single-bank mode the single bank is put first when the user does not have it, e.g.
        // banks [X, Y] become [single, X, Y].
        if (hasSingleBank && !atLeastOnce) {
            fUserBanks.add(0, new MapBankInfo(FakturaApp.getContext().getString(R.string.single_bank_name), singleBic));
        }
        if (TextUtils.isEmpty(AbstractSession.getSessionId())) {
            // i starts at 0 and takes the object count from the query; while counts stay 0 each
            // following bank is counted too, so the first bank with objects ends the counting.
            int i = 0;
            for (MapBankInfo mapBankInfo : fUserBanks) {
                if (hasSingleBank && i == 0) {
                    String bic = mapBankInfo.getBic();//bank BIC
                    Cursor c2 = db.rawQuery("select count(*) FROM objects WHERE "
                            + "bank_bic" + " = ? OR "
                            + "head_bic" + " = ?"
                        , new String[]{String.valueOf(bic), String.valueOf(bic)});
                    if (c2.moveToFirst()) {
                        i = c2.getInt(0);
                    }
                    c2.close();
                }
                String bic = mapBankInfo.getBic();//bank BIC
                // Each user bank adds one exclusion clause and one argument, e.g. two banks give "
                // and bank_bic!=? and bank_bic!=?" with their two BICs, so placeholders and
                // arguments stay aligned.
                exceptionBanksQuery.append(" and ").append("bank_bic").append("!=?");
                exceptionBanksArgs.add(String.valueOf(bic));
            }
            if (hasSingleBank && i > 0) {
                //since single-bank already has records, no other bank available
                LocationDbHelper.getInstance().closeDatabase();
            } else {
                String exceptionBanksQ = exceptionBanksQuery.toString();
                // The duplicated bank_bic keeps bank_name at column 2, and column 1 is read as the
                // BIC; rows are main banks minus the user's banks, sorted by name.
                Cursor banksCursor = db.rawQuery("select DISTINCT " + "bank_bic" + ", " + "bank_bic"
                    + ", " + "bank_name" + " FROM " + "banks" + " WHERE ("
                    + "is_main" + "=1 )" + exceptionBanksQ + " order by " + "bank_name",
                    exceptionBanksArgs.toArray(new String[0]));
                while (banksCursor.moveToNext()) {
                    otherBanks.add(new MapBankInfo(banksCursor.getString(2), banksCursor.getString(1)));
                }
                banksCursor.close();
                LocationDbHelper.getInstance().closeDatabase();
            }
        } else {
            LocationDbHelper.getInstance().closeDatabase();
        }

        // The bank row opens the picker only when there are more than one bank in total; otherwise
        // the row is hidden and the current bank stays.
        if (userBanks.size() + otherBanks.size() > 1) {
            rootView.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String.valueOf turns an unset tag into the text "null".
                    String lastSelectedId = String.valueOf(bankName.getTag());
                    MapBankFilterDialog dialog = new MapBankFilterDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("last_selected_id_key", lastSelectedId);
                    bundle.putParcelableArrayList("user_filtered_items_key", userBanks);
                    bundle.putParcelableArrayList("all_filtered_items_key", otherBanks);
                    dialog.setArguments(bundle);

                    dialog.setPageNameExtra("office-filter-banks-page", null);
                    innerClick(dialog);
                }
            });
        } else {
            rootView.findViewById(R.id.bank).setVisibility(View.GONE);
        }
        ArrayList<String> types = filter.types;
        ArrayList<PointType> allTypes = PointUtils.getAll();
        for (PointType pointType : allTypes) {
            // Both ATM kinds get the layout with the extra service and currency group; every other
            // type gets a plain switch.
            boolean isAtm = pointType == PointType.ATM || pointType == PointType.ATM_PARTNER;
            ViewGroup itemView = (ViewGroup) inflater.inflate(isAtm ? R.layout.item_map_filter_atm : R.layout.item_map_filter_switch, typesGroup, false);
            SwitchCompat button = itemView.findViewById(R.id.btn);
            // This type code on the tag is what onOptionsItemSelected collects for each checked
            // switch.
            button.setTag(R.id.tag_position, pointType.type);
            @StringRes int name;
            switch (pointType) {
                case ATM:
                    name = R.string.filter_atms;
                    break;
                case ATM_PARTNER:
                    name = R.string.filter_atms_partner;
                    break;
                case OFFICE_BANK:
                    name = R.string.filter_departments;
                    break;
                case OFFICE_POST_RU:
                    name = R.string.filter_office_post;
                    break;
                case OFFICE_MFC:
                    name = R.string.filter_office_mfc;
                    break;
                case OFFICE_MINI:
                    name = R.string.filter_office_mini;
                    break;
                case OFFICE_CLIENT:
                    name = R.string.filter_office_client;
                    break;
                case OFFICE_POST_BANK:
                    name = R.string.filter_office_post_bank;
                    break;
                case OFFICE_POST_POST:
                    name = R.string.filter_office_post_post;
                    break;
                case OFFICE_PARTNER:
                    name = R.string.filter_office_partner;
                    break;
                case TERMINAL:
                    name = R.string.filter_terminals;
                    break;
                default:
                    //not possible
                    throw new NoWhenBranchMatchedException();
            }
            button.setText(name);
            ImageView icon = itemView.findViewById(R.id.icon);
            // The icon is looked up because not every item layout has one.
            if (icon != null) {
                icon.setBackgroundResource(pointType.pointer);
                icon.setImageResource(pointType.icon);
            }
            // Children are added in getAll order, so onOptionsItemSelected walks the types in that
            // same order.
            typesGroup.addView(itemView);
            if (isAtm) {
                View group = itemView.findViewById(R.id.atm_properties);
                String services = filter.getAtmServices(pointType.type);
                // Saved flags are single letters in a string: h and u for services, R, U and E for
                // currencies; an empty string leaves the boxes at their layout defaults.
                if (!TextUtils.isEmpty(services)) {
                    ((CompoundButton) group.findViewById(R.id.atm_h)).setChecked(services.contains("h"));
                    ((CompoundButton) group.findViewById(R.id.atm_u)).setChecked(services.contains("u"));
                }
                String currencies = filter.getAtmCurrencies(pointType.type);
                if (!TextUtils.isEmpty(currencies)) {
                    ((CompoundButton) group.findViewById(R.id.atm_rub)).setChecked(currencies.contains("R"));
                    ((CompoundButton) group.findViewById(R.id.atm_usd)).setChecked(currencies.contains("U"));
                    ((CompoundButton) group.findViewById(R.id.atm_eur)).setChecked(currencies.contains("E"));
                }
                // The listener is set before setChecked below, so that initial check can already
                // drive the group's visibility.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        group.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                });
            }

            // A type is on when its code is in the filter's types list.
            button.setChecked(types.contains(pointType.type));
        }
        workNowGroup = rootView.findViewById(R.id.work_container);
        workNowSwitch = rootView.findViewById(R.id.work_now_switch);
        // Runs after workNowGroup is bound because onBankSelected sets its visibility.
        onBankSelected(filter.pageName, filter.bic);
        // workTime 1 turns the work-now switch on; any other value leaves it off.
        workNowSwitch.setChecked(filter.workTime == 1);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

            }
        });
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(rootView.findViewById(R.id.scroll_view));
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.apply_btn) {
            // A new Filter is built from the views rather than reusing the one passed in, so only
            // what the screen shows is kept.
            Filter filter = new Filter();
            filter.pageName = bankName.getText().toString();
            // The BIC comes from the tag set by onBankSelected; an unset tag becomes the text
            // "null".
            filter.bic = String.valueOf(bankName.getTag());
            ArrayList<String> types = new ArrayList<>();
            for (int i = 0; i < typesGroup.getChildCount(); i++) {
                CompoundButton btn = typesGroup.getChildAt(i).findViewById(R.id.btn);
                if (btn.isChecked()) {
                    String type = (String) btn.getTag(R.id.tag_position);
                    types.add(type);
                    // Only the two ATM codes carry extra options, and each writes its own pair of
                    // fields.
                    if ("A".equals(type) || "P".equals(type)) {
                        View group = typesGroup.getChildAt(i).findViewById(R.id.atm_properties);
                        boolean h = ((CompoundButton) group.findViewById(R.id.atm_h)).isChecked();
                        boolean u = ((CompoundButton) group.findViewById(R.id.atm_u)).isChecked();
                        // Letters go in fixed order, e.g. both boxes checked give "hu", only u
                        // gives "u", none gives an empty string.
                        String services = (h ? "h" : "") + (u ? "u" : "");
                        if ("A".equals(type)) {
                            filter.atmServices = services;
                        } else if ("P".equals(type)) {
                            filter.atmPartnerServices = services;
                        }
                        boolean r = ((CompoundButton) group.findViewById(R.id.atm_rub)).isChecked();
                        boolean ur = ((CompoundButton) group.findViewById(R.id.atm_usd)).isChecked();
                        boolean e = ((CompoundButton) group.findViewById(R.id.atm_eur)).isChecked();
                        // Same fixed order, e.g. rouble and euro checked give "RE".
                        String currencies = (r ? "R" : "") + (ur ? "U" : "") + (e ? "E" : "");
                        if ("A".equals(type)) {
                            filter.atmCurrencies = currencies;
                        } else if ("P".equals(type)) {
                            filter.atmPartnerCurrencies = currencies;
                        }
                    }
                }
            }
            filter.types = types;
            filter.workTime = workNowSwitch.isChecked() ? 1 : 0;
            Bundle data = new Bundle();
            data.putParcelable("filter_value", filter);
            // The result goes to the parent fragment manager, the same one this fragment listens
            // on for bank choices.
            getParentFragmentManager().setFragmentResult("filter_applied", data);

            ComponentActivity activity = getActivity();
            if(activity != null) {
                activity.onBackPressed();
            }
            return true;
        }
        // Other menu items are left unhandled.
        return false;
    }

    /**
     * The BIC is always stored as the tag; with an empty name the text and the work-now visibility
     * stay as they were.
     */
    public void onBankSelected(String bankNameString, String bic) {
        bankName.setTag(bic);
        if (!TextUtils.isEmpty(bankNameString)) {
            bankName.setText(bankNameString);
            int objects = 0;
            SQLiteDatabase db = LocationDbHelper.getInstance().openDatabase();
            // Counts objects whose own or head bank has this BIC and whose work_time is set and
            // not empty.
            Cursor workTime = db.rawQuery("select count(*) FROM objects WHERE ("
                    + "bank_bic" + " = ? OR "
                    + "head_bic" + " = ?) AND " + "work_time" + " IS NOT NULL AND " +
                    "work_time" + " != \"\"", new String[]{String.valueOf(bic), String.valueOf(bic)});
            if (workTime.moveToFirst()) {
                objects = workTime.getInt(0);
            }
            workTime.close();
            LocationDbHelper.getInstance().closeDatabase();

            // e.g. a bank with 3 such objects shows the work-now switch, one with 0 hides it.
            workNowGroup.setVisibility(objects > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to this fragment's lifecycle; each result's bank_name and bank_bic are passed to
        // onBankSelected.
        getParentFragmentManager().setFragmentResultListener("bank_selected", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                onBankSelected(result.getString("bank_name"), result.getString("bank_bic"));
            }
        });
    }
}
