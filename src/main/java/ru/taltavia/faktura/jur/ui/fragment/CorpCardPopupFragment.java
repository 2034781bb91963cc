/*
 * Fills a popup with one corporate card's details, taken from the card and account parcels in the
 * fragment arguments: picture, masked number, status badge, holder, expiry row, live balance and
 * action buttons. Status decides the colours and whether the expiry row is a warning, an alert or
 * a plain property. The balance comes from an activity-scoped OnlineBalanceViewModel observed for
 * the view's lifetime. Block and unblock taps go through onClick to a
 * CorpCardBlockUnblockFragment, and the statement button opens CorpCardMotionsFragment with the
 * same two parcels. A one-shot pre-draw pass left-aligns the action row when it fits on one line.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.NoBalance;
import ru.taltavia.faktura.jur.model.OnlineBalance;
import ru.taltavia.faktura.jur.model.SumBalance;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.OnlineBalanceViewModel;

public class CorpCardPopupFragment extends PopupFragment {

    /**
     * Assigned in onCreateView even when the arguments are incomplete, so getViewState is non-null
     * once the view exists and null before that.
     */
    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onClick(View v) {
        // The card is read again from the arguments rather than kept in a field, so it may be null
        // when passed to newInstance; true means block, false means unblock.
        final Bundle args = this.getArguments();
        CorporateCard card = null;
        if (args != null) {
            card = args.getParcelable("json/card/list");
        }
        switch (v.getId()) {
            case R.id.action_unblock:
                innerClick(CorpCardBlockUnblockFragment.newInstance(false, card));
                break;
            case R.id.action_block:
                innerClick(CorpCardBlockUnblockFragment.newInstance(true, card));
                break;
            default:
                super.onClick(v);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The card layout goes into the content container set up by the superclass's onCreateView,
        // which is why every lookup below searches content.
        inflater.inflate(R.layout.fragment_popup_card, content);

        final Bundle args = this.getArguments();
        CorporateCard card = null;
        Account account = null;
        if (args != null) {
            card = args.getParcelable("json/card/list");
            account = args.getParcelable("json/getAccounts");
        }

        viewState = new ViewState(view, savedInstanceState, false);
        // When either parcel is missing, the popup keeps its empty layout and none of the
        // listeners or the balance observer are attached.
        if (card == null || account == null) {
            return view;
        }

        ImageView iconView = content.findViewById(R.id.icon);
        final CorporateCard.Status status = card.getStatus();
        if (status == CorporateCard.Status.CLOSED) {
            iconView.setImageResource(R.drawable.ic_card_closed);
        } else {
            Glide.with(view.getContext())
                    .load(card.getImageUrl()).
                    placeholder(R.drawable.ic_card_default)
                    .into(iconView);
        }

        String pan = getString(R.string.corp_card_system_pan, card.getPaymentSystem(), card.getPanTail());

        TextView nameView = content.findViewById(R.id.name);
        nameView.setText(pan);

        if (status != null) {
            TextView statusView = content.findViewById(R.id.status);
            statusView.setText(status.title);
            ImageView statusBg = content.findViewById(R.id.status_icon);
            GradientDrawable gDrawable = (GradientDrawable) statusBg.getDrawable();
            // The badge icon becomes visible for every non-null status except CLOSED and WORK;
            // WORK gets a check mark on the label instead.
            if (status != CorporateCard.Status.CLOSED && status != CorporateCard.Status.WORK) {
                statusBg.setVisibility(View.VISIBLE);
            }
            if (status == CorporateCard.Status.BLOCK || status == CorporateCard.Status.EXPIRED) {
                nameView.setTextColor(UiUtils.getColor(R.color.alert_color));
                statusView.setTextColor(UiUtils.getColor(R.color.alert_color));
                gDrawable.setColor(UiUtils.getColor(R.color.alert_color));
            } else if (status == CorporateCard.Status.WORK) {
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            } else {
                statusView.setTextColor(UiUtils.SECONDARY_TEXT);
                gDrawable.setColor(UiUtils.SECONDARY_TEXT);
            }

        }

        // Final copies are needed because card and account are reassigned above, so the lambda
        // cannot capture them directly.
        final Account account1 = account;
        final CorporateCard card1 = card;
        content.findViewById(R.id.action_statement).setOnClickListener(v -> {
            CorpCardMotionsFragment fragment = new CorpCardMotionsFragment();
            Bundle submitArgs = new Bundle();
            submitArgs.putParcelable("json/card/list", card1);
            submitArgs.putParcelable("json/getAccounts", account1);
            fragment.setArguments(submitArgs);
            String pageName = "corp-card-motions-page";
            fragment.setPageNameExtra(pageName, null);
            innerClick(fragment);
        });

        UiUtilsKt.fixBottomMargin((Flow) content.findViewById(R.id.actions), content);

        // expires stays null when the server date cannot be parsed; the branches below then hide
        // the value line or pass null to the property view.
        Date date = TimeUtils.parseServerDate(card.getExpiredDate());
        String expires = null;
        if (date != null) {
            expires = TimeUtils.CARD_EXPIRES_DATE_FORMAT.format(date);
        }

        LinearLayout list = content.findViewById(R.id.info);
        String holder = card.getHolder();
        PropsHelper.addPropsView(list.getContext().getString(R.string.card_holder), holder, list);

        if (card.isShowExpiring()) {
            View view1 = inflater.inflate(R.layout.item_card_period, list, false);
            view1.setBackgroundResource(R.color.warning_color_bg);
            ((TextView) view1.findViewById(R.id.value)).setText(expires);
            // Stays 0 if the date is null or fails to parse, so the plural text then reads as zero
            // days. DAYS.convert truncates toward zero: 36 hours left gives 1, and a date already
            // past gives a negative count.
            int diffInDays = 0;
            String expiredDate = card.getExpiredDate();
            if (expiredDate != null) {
                try {
                    Date currentDate = new GregorianCalendar().getTime();
                    Date cardExpiredDate = TimeUtils.SERVER_OUT_DATE_FORMAT.parse(expiredDate);
                    long diffInMillisec = cardExpiredDate.getTime() - currentDate.getTime();
                    diffInDays = (int) TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String expiringInfo = getResources().getQuantityString(R.plurals.corp_card_expiring_info,
                    diffInDays,
                    diffInDays);
            ((TextView) view1.findViewById(R.id.info)).setText(expiringInfo);
            ((TextView) view1.findViewById(R.id.info)).setTextColor(UiUtils.getColor(R.color.warning_color));
            // Without a formatted date, only the warning text is shown and the empty value line is
            // hidden.
            if(expires == null || expires.isEmpty()){
                view1.findViewById(R.id.value).setVisibility(View.GONE);
            }
            list.addView(view1);
        } else {
            // Cards that are not flagged as expiring but already have EXPIRED status get the same
            // row in alert colours, with the status title as its text.
            if (status == CorporateCard.Status.EXPIRED) {
                View view1 = inflater.inflate(R.layout.item_card_period, list, false);
                view1.setBackgroundResource(R.color.alert_color_bg);
                ((TextView) view1.findViewById(R.id.value)).setText(expires);
                ((TextView) view1.findViewById(R.id.info)).setText(status.title);
                ((TextView) view1.findViewById(R.id.info)).setTextColor(UiUtils.getColor(R.color.alert_color));
                if(expires == null || expires.isEmpty()){
                    view1.findViewById(R.id.value).setVisibility(View.GONE);
                }
                list.addView(view1);
            } else {
                PropsHelper.addPropsView(list.getContext().getString(R.string.card_period_expires), expires, list);
            }
        }

        // The ViewModel is scoped to the activity, so other fragments in the same activity share
        // it.
        OnlineBalanceViewModel balanceViewModel = new ViewModelProvider(requireActivity()).get(OnlineBalanceViewModel.class);

        String title = getString(R.string.corp_card_balance);
        String value = "";

        // With a root given, View.inflate attaches the new views to list and returns list itself.
        // The child just added is therefore the last one, found with getChildCount() - 1.
        ViewGroup pView = (ViewGroup) View.inflate(list.getContext(), R.layout.props_name, list);
        TextView nView = (TextView) pView.getChildAt(list.getChildCount() - 1);
        nView.setText(title);

        ViewGroup valueView = (ViewGroup) View.inflate(list.getContext(), R.layout.props_value, list);
        TextView balanceView = (TextView) valueView.getChildAt(list.getChildCount() - 1);
        balanceView.setText(value);

        // Observing with the view lifecycle owner stops updates when the popup's view is
        // destroyed. A null balance shows three dots as a loading placeholder. Balance types other
        // than NoBalance and SumBalance leave the text as it was.
        balanceViewModel.getBalance(account).observe(getViewLifecycleOwner(), balance -> {
            if (balance == null) {
                balanceView.setText("\u2022 \u2022 \u2022");
            } else if (balance instanceof NoBalance) {
                balanceView.setText(R.string.corp_cards_no_balance);
                balanceView.setTextColor(getResources().getColor(R.color.corp_cards_no_balance_color));
            } else if (balance instanceof SumBalance) {
                SumBalance sumBalance = (SumBalance) balance;
                balanceView.setText(NumberUtils.setFractionSpan(sumBalance.getBalance(), R.style.Fractional_Medium, 0));
                balanceView.setTextColor(getResources().getColor(R.color.primary_text));
            }
        });

        final View blockView = view.findViewById(R.id.action_block);
        // Each button is shown only when the card allows that action. Both use this fragment as
        // the listener, so their taps reach onClick.
        blockView.setVisibility(card.isCanLock() ? View.VISIBLE : View.GONE);
        blockView.setOnClickListener(this);
        final View unblockView = view.findViewById(R.id.action_unblock);
        unblockView.setVisibility(card.isCanUnlock() ? View.VISIBLE : View.GONE);
        unblockView.setOnClickListener(this);

        // The listener removes itself after the first pass, so the alignment check runs once.
        // Returning true lets that first frame draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Flow flow = view.findViewById(R.id.actions);
                //need align only in case button "statement" in single line
                if (flow.getMeasuredHeightAndState() == view.findViewById(R.id.action_statement).getMeasuredHeightAndState())
                    flow.setHorizontalBias(0f);

                ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        return view;
    }
}
