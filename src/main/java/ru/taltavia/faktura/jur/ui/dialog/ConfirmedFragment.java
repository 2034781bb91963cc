/*
 * Confirmation screen shown after an action completes, built from a ConfirmationInfo passed in the
 * arguments. onCreateView fills the confirmed popup layout from that info and wires the OK, more
 * and close buttons. Every exit, back included, goes through dismiss. dismiss posts an empty
 * fragment result when the info names a key and pops the back stack to the info's tag. Then,
 * depending on the action, it counts the payment and may open the feedback screen, or moves on to
 * the service package screen.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.AppSettings;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.AccountsServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FeedbackFragment;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;

public class ConfirmedFragment extends BaseFragment implements View.OnClickListener, BackInterface {

    /**
     * Null until onCreateView reads it from the arguments; dismiss and customBackBehaviour
     * dereference it, so they assume the view was created with an info argument.
     */
    public ConfirmationInfo info;

    public static ConfirmedFragment newInstance(ConfirmationInfo info) {
        final ConfirmedFragment f = new ConfirmedFragment();
        final Bundle args = new Bundle();
        args.putParcelable("info_key", info);
        f.setArguments(args);
        f.setPageNameExtra("confirmed-page", info.getAnalyticsName());
        return f;
    }

    @Override
    public boolean customBackBehaviour() {
        // Back acts like the more button when the info has more details, and like OK otherwise.
        return dismiss(info.isHasMoreInfo());
    }

    /**
     * Returns true once handled; when the fragment has no activity it does nothing and returns
     * false.
     */
    public final boolean dismiss(boolean details) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (info.getResultKey() != null) {
                getParentFragmentManager().setFragmentResult(info.getResultKey(), new Bundle());
            }
            // With details, flag 0 stops the pop at the tagged entry so that entry stays;
            // otherwise the inclusive flag removes the tagged entry as well.
            activity.getSupportFragmentManager().popBackStack(info.getPopFragmentTag(), details ? 0 : FragmentManager.POP_BACK_STACK_INCLUSIVE);
            final Action action = info != null ? info.action : null;
            if (action != null) {
                final boolean paymentUpdate = action == Action.SEND || action == Action.SIGN || action == Action.SAVE;
                if (paymentUpdate) {
                    // Each send, sign or save adds one to a persisted counter; with an action
                    // count of 3 in the settings, the third such dismissal is the first one that
                    // can open feedback.
                    int paymentsCount = FakturaApp.getPrefs().getInt("payments_count_key", 0) + 1;
                    FakturaApp.getPrefs().edit().putInt("payments_count_key", paymentsCount).apply();

                    BaseFragment fragment = null;
                    AppSettings settings = BanksHelper.instance.appSettings;
                    if (settings != null && settings.isEnabled() && paymentsCount >= settings.getActionCount()) {
                        long showTime = FakturaApp.getPrefs().getLong("show_time_key", 0);
                        // A stored show time of -1 blocks feedback; otherwise the current time
                        // must have reached the stored time, and the default of 0 passes at once.
                        if (showTime != -1 && System.currentTimeMillis() >= showTime) {
                            Analytics.logFeedbackEvent("FBCollection_Open", FeedbackFragment.isFirstTime());
                            fragment = new FeedbackFragment();
                            fragment.setPageNameExtra("feedback-page", null);
                        }
                    }

                    if (fragment != null) {
                        activity.addPopupToBackStack(fragment);
                    }
                }
            }
            // After a service package is set or changed, an added package fragment in mode 2 sends
            // the user to the dashboard; otherwise a new package screen is pushed.
            if (action != null && (action == Action.SERVICE_PACKAGE_SET || action == Action.SERVICE_PACKAGE_CHANGE)) {
                AccountsServicePackageFragment fragment = (AccountsServicePackageFragment) activity.getSupportFragmentManager().findFragmentByTag("AccountsServicePackageFragment");
                if (fragment != null && fragment.getMode() == 2 &&  fragment.isAdded()) {
                    activity.onNavigationItemSelected(R.id.menu_dashboard);
                } else {
                    activity.addToBackStack(new AccountsServicePackageFragment(), null);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // OK and close both pass false and so pop the tagged entry too; only the more button keeps
        // it.
        dismiss(view.getId() == R.id.btn_more);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        final View content = View.inflate(getActivity(), R.layout.popup_fragment_confirmed, null);
        InsetUtils.applyTopAndBottomInset(content);
        info = getArguments() != null ? getArguments().getParcelable("info_key") : null;
        // Without an info or a context, the inflated layout is returned with no content or click
        // handlers.
        if (info != null && getContext() != null) {
            final Context context = getContext();
            content.findViewById(R.id.close)
                    .setOnClickListener(this::onClick);

            ((ImageView) content.findViewById(R.id.icon))
                    .setImageResource(info.getIconId());

            ((TextView) content.findViewById(R.id.title))
                    .setText(info.getConfirmedTitle(context));

            final String confirmedMessage = info.getConfirmedMessage(context);
            ((TextView) content.findViewById(R.id.message))
                    .setText(confirmedMessage);
            // The message and hint rows are hidden when their text is null or empty.
            content.findViewById(R.id.message)
                    .setVisibility(TextUtils.isEmpty(confirmedMessage) ? View.GONE : View.VISIBLE);

            final String confirmedHint = info.getConfirmedHint(context);
            ((TextView) content.findViewById(R.id.hint))
                    .setText(confirmedHint);
            content.findViewById(R.id.hint)
                    .setVisibility(TextUtils.isEmpty(confirmedHint) ? View.GONE : View.VISIBLE);

            final LinearLayout details = content.findViewById(R.id.details);
            final ArrayList<PropsInfo> list = info.getPropsList(context);
            if (list != null && !list.isEmpty()) {
                // The loop variable shadows the info field; each PropsInfo adds one title and
                // value row to the details container.
                for (PropsInfo info : list) {
                    final int titleId = info.getTitleId();
                    final String text = info.getInfo();
                    PropsHelper.addPropsView(details.getContext().getString(titleId), text, details);
                }
            }
            content.findViewById(R.id.btn_ok)
                    .setOnClickListener(this);
            ((Button) content.findViewById(R.id.btn_ok))
                    .setText(info.getConfirmedOkButtonText(context));
            content.findViewById(R.id.btn_more)
                    .setOnClickListener(this);
            // The more button appears only when the info has more details, matching the back
            // behaviour.
            content.findViewById(R.id.btn_more)
                    .setVisibility(info.isHasMoreInfo() ? View.VISIBLE : View.GONE);
        }
        return content;
    }
}
