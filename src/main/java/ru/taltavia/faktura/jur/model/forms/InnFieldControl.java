/*
 * Extends the text box with a delayed check of the typed INN. After a valid change it waits 1250
 * ms, then asks either an InnCheckHost or the form fragment's view model for a report. The report
 * comes back through setResult, which shows it as a badge beside the input, and tapping the badge
 * opens the check screen when no host is set. reportInn holds the text last handled, so an
 * unchanged text or a delivered result does not trigger a new request.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ClientReportRequestSource;
import ru.taltavia.faktura.jur.model.InnCheckReportFullEmptyUiModel;
import ru.taltavia.faktura.jur.model.InnCheckReportFullUiModel;
import ru.taltavia.faktura.jur.model.InnCheckReportShortUiModel;
import ru.taltavia.faktura.jur.model.InnCheckReportUiModel;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.FormFragment;
import ru.taltavia.faktura.jur.ui.fragment.InnCheckFragmentKt;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class InnFieldControl extends TextboxControl implements View.OnClickListener,
        Handler.Callback, FormResponseResultListener<InnCheckReportUiModel> {

    /**
     * Outside owner of the check: once set, it validates the INN, sends requests and hears every
     * change, and the badge stops being clickable.
     */
    public interface InnCheckHost {
        void sendInnRequest(String inn);
        boolean isInnValid(String inn);
        void onInnChanged(String inn);
    }

    public interface InnFormHost {

    }

    /**
     * Badge beside the input that shows the report.
     */
    private LinearLayout reportLayout;
    /**
     * INN last handled, typed or answered through setResult; afterTextChanged ignores text equal
     * to it.
     */
    private String reportInn;
    private InnCheckHost host;
    private InnFormHost formHost;
    private InnCheckReportUiModel report;
    /**
     * Delivers the delayed message 1 to handleMessage; removing pending messages restarts the
     * wait.
     */
    private Handler requestHandler = new Handler(this);

    public InnFieldControl(Context context) {
        super(context, null);
    }

    public InnFieldControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void findViews() {
        super.findViews();
        LayoutInflater.from(getContext()).inflate(R.layout.item_inn_highlight,
                (ViewGroup) findViewById(R.id.container));
        reportLayout = findViewById(R.id.inn_highlight);
        reportLayout.setOnClickListener(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                reportLayout.getLayoutParams();
        params.topToTop = R.id.value_input_layout;
        params.bottomToBottom = R.id.value_input_layout;
        params.rightToLeft = R.id.hint_btn;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        String inn = value.getText().toString();
        if (inn.equals(reportInn)) return;
        reportInn = inn;
        reportLayout.setVisibility(View.GONE);
        reportLayout.setTag(R.id.tag_req_key, null);
        requestHandler.removeMessages(1);
        if (inn.length() > 1) {
            boolean valid;
            String value = getValue();
            if (host != null) {
                valid = host.isInnValid(value);
            } else {
                // Without a host, the field's own validators decide, and no error text means
                // valid.
                valid = TextUtils.isEmpty(checkValidators() ?
                        Validator.validate(getContext(), validators, value, Field.Type.TEXT, true) : null);
            }
            if (valid) {
                requestHandler.sendEmptyMessageDelayed(1, 1250);
            }
        }
        // The host hears every new text, valid or not.
        if (host != null) host.onInnChanged(inn);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Reads the text as it is when the delay ends. A host is preferred; otherwise the form
        // host, which must be a FormFragment, asks its view model for a summary report for the
        // current organization.
        if (message.what == 1) {
            String inn = value.getText().toString();

            if (host != null) {
                host.sendInnRequest(inn);

            } else if (formHost != null) {
                ((FormFragment) formHost).innCheckViewModel
                            .getSummaryReport(inn,
                                BanksHelper.getCurrentOrganization().getRegNumber(),
                                ClientReportRequestSource.RS_SEARCH_SCREEN);
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Acts only once a report is set and the control has a fragment: it opens the check screen
        // with search disabled and logs the report's color name.
        if (report != null && fragment != null) {
            UiUtilsKt.hideKeyboard(fragment.getActivity());
            InnCheckFragmentKt checkFragment = new InnCheckFragmentKt();
            checkFragment.setPageNameExtra("contractors-check-page", null);
            checkFragment.setSearchEnabled(false);
            fragment.innerClick(checkFragment);
            Analytics.logInnReportEvent("ContractorsCheck_CirclesClicked",
                    report.getColorName(), ClientReportRequestSource.RS_SEARCH_SCREEN, null);
        }
    }

    public void setHost(InnCheckHost host) {
        this.host = host;
        // With a host the badge is not clickable, so onClick never opens the check screen.
        reportLayout.setOnClickListener(null);
        reportLayout.setClickable(false);
    }

    public void setFormHost(InnFormHost formHost) {
        this.formHost = formHost;
    }

    public boolean setResult(InnCheckReportUiModel result, String requestKey) {
        // A result for text other than what is typed now is stale and refused; a null key is
        // accepted.
        if (requestKey != null && !requestKey.equals(value.getText().toString())) return false;
        // Storing the key stops afterTextChanged from asking again for the same text.
        reportInn = requestKey;
        report = result;
        // A null result leaves the badge as afterTextChanged left it and returns false.
        if (result != null) {
            reportLayout.setVisibility(View.VISIBLE);
            TextView text = reportLayout.findViewById(R.id.text);
            ImageView icon = reportLayout.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) reportLayout.getLayoutParams();

            // Short reports show only the icon. Full reports add the hint text, text color,
            // background and an 8 dp bottom margin, and the empty full report hides the icon.
            if (result instanceof InnCheckReportShortUiModel) {
                int colorId = ((InnCheckReportShortUiModel) result).getIcon();
                icon.setImageResource(colorId);

            } else if (result instanceof InnCheckReportFullEmptyUiModel) {
                InnCheckReportFullEmptyUiModel response = (InnCheckReportFullEmptyUiModel) result;
                text.setText(response.getHint());
                text.setTextColor(UiUtils.getColor(response.getTextColor()));
                icon.setVisibility(View.GONE);
                reportLayout.setBackgroundResource(response.getBackground());
                params.bottomMargin = Metrics.dpToPx(8);

            } else if (result instanceof InnCheckReportFullUiModel) {
                InnCheckReportFullUiModel response = (InnCheckReportFullUiModel) result;
                text.setText(response.getHint());
                text.setTextColor(UiUtils.getColor(response.getTextColor()));
                icon.setImageResource(response.getIcon());
                reportLayout.setBackgroundResource(response.getBackground());
                params.bottomMargin = Metrics.dpToPx(8);

            } else {
                // An unknown report type is hidden and refused.
                reportLayout.setVisibility(View.GONE);
                return false;
            }
            return true;

        }
        return false;
    }

    // ------ save state

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States of other classes go straight to the parent; both paths restore only through the
        // parent.
        if (!(state instanceof InnSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        InnSavedState savedState = (InnSavedState) state;
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // Stores the handled INN and the stored server value alongside the base view state.
        InnSavedState savedState = new InnSavedState(getViewSuperState());
        savedState.reportInn = reportInn;
        savedState.value = getFakeServerValue();
        return savedState;
    }

    /**
     * Parcel layout: the parent's fields first, then reportInn, read back in the same order.
     */
    public static class InnSavedState extends ValidateControl.SavedState {
        public String reportInn;

        public InnSavedState(Parcelable superState) {
            super(superState);
        }

        private InnSavedState(Parcel in) {
            super(in);
            reportInn = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(reportInn);
        }

        /**
         * Creator that Parcelable requires to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<InnSavedState> CREATOR = new Parcelable.Creator<InnSavedState>() {
            @Override
            public InnSavedState createFromParcel(Parcel in) {
                return new InnSavedState(in);
            }

            @Override
            public InnSavedState[] newArray(int size) {
                return new InnSavedState[size];
            }
        };
    }
}
