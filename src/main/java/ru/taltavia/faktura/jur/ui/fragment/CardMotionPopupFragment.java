/*
 * Shows a popup for one card transaction passed in the arguments under "json/card/motions". It
 * inflates its layout into the content container inherited from PopupFragment, then fills the
 * title, the hold marker, the signed sum and two property rows. When the transaction has a linked
 * Motion, the title shows the document name and number and the share actions appear; a tap opens
 * SendMotionsFragment through innerClick. Otherwise a generic card-transaction title is used and
 * every action view is hidden.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;

import java.text.ParseException;
import java.util.Date;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class CardMotionPopupFragment extends PopupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // content is the inherited container and is used only after the super call has run.
        inflater.inflate(R.layout.fragment_popup_card_motion, content);

        // requireArguments() throws when there are no arguments at all. A Bundle that lacks this
        // key returns the empty popup shell instead.
        final CardMotion cardMotion = requireArguments().getParcelable("json/card/motions");
        if (cardMotion == null) {
            return root;
        }

        TextView title = content.findViewById(R.id.title);

        final String date = cardMotion.getDate();
        // Stays null when the date is missing or fails to parse; both title formats then receive
        // empty text in place of the date.
        Date dateDate = null;
        if (date != null) {
            try {
                dateDate = TimeUtils.SERVER_OUT_DATE_TIME_FORMAT.parse(date);
            } catch (ParseException e) {
                // nothing to do, dateDate will be null
            }
        }

        content
                .findViewById(R.id.hold)
                .setVisibility(cardMotion.isHold() ? View.VISIBLE : View.GONE);

        // Whether a Motion exists decides the title format and whether any actions are shown.
        Motion motion = cardMotion.getMotion();
        if (motion != null) {
            title.setText(getString(
                    R.string.operation_type_number_with_date,
                    cardMotion.getDocName(),
                    cardMotion.getNumber(),
                    dateDate != null ? TimeUtils.DATE_TIME_MONTH_FORMAT.format(dateDate) : ""
            ));
            content
                    .findViewById(R.id.actions)
                    .setVisibility(View.VISIBLE);
            content
                    .findViewById(R.id.action_share)
                    .setVisibility(View.VISIBLE);
            content
                    .findViewById(R.id.actions_top)
                    .setVisibility(View.VISIBLE);
            content
                    .findViewById(R.id.actions_bottom)
                    .setVisibility(View.VISIBLE);
            // The click handler calls getMotion() again at tap time rather than reusing the local
            // motion.
            content
                    .findViewById(R.id.action_share)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            innerClick(SendMotionsFragment.newInstance(cardMotion.getMotion()));
                        }
                    });
            // Runs only in this branch, where the actions Flow is visible.
            UiUtilsKt.fixBottomMargin((Flow) content.findViewById(R.id.actions), content);
        } else {
            title.setText(getString(
                    R.string.corp_card_motion_with_date,
                    dateDate != null ? TimeUtils.DATE_TIME_MONTH_FORMAT.format(dateDate) : ""
            ));
            // All four action views are hidden, so no share option appears without a Motion.
            content
                    .findViewById(R.id.actions)
                    .setVisibility(View.GONE);
            content
                    .findViewById(R.id.action_share)
                    .setVisibility(View.GONE);
            content
                    .findViewById(R.id.actions_top)
                    .setVisibility(View.GONE);
            content
                    .findViewById(R.id.actions_bottom)
                    .setVisibility(View.GONE);
        }

        TextView sum = content.findViewById(R.id.sum);
        // The text and the colour are both derived from the same amount, so they stay consistent.
        sum.setText(NumberUtils.formatSignedSumCurWithSpan(cardMotion.getAmount(), cardMotion.getCurrencyCode()));
        sum.setTextColor(UiUtils.getSumColor(cardMotion.getAmount()));

        LinearLayout otherInfo = content.findViewById(R.id.other_info);
        final String correspondentInfo = cardMotion.getCorrespondentInfo();
        // Rows are appended to other_info in order: correspondent first, then details.
        PropsHelper.addPropsView(otherInfo.getContext().getString(R.string.corp_card_motion_correspondent), correspondentInfo, otherInfo);

        final String details = cardMotion.getDetails();
        PropsHelper.addPropsView(otherInfo.getContext().getString(R.string.corp_card_motion_details), details, otherInfo);

        return root;
    }

    @Override
    public ViewStateInterface getViewState() {
        // This popup has no ViewState, so null is returned.
        return null;
    }
}
