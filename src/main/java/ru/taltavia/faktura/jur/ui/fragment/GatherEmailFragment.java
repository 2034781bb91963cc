/*
 * Collects an email address for notifications, or records the user's refusal to give one, and
 * reports the choice to the server. onCreateView builds the form from the fragment arguments: the
 * bank settings, the admin organisation names and a multiple flag. onClick checks the address and
 * sends a ChangeNotification request. The decline button opens a confirmation dialog, and
 * onPositiveButtonClicked then sends the rejecting ChangeNotification. ChangeConfirmationListener
 * handles either response by opening EmailSavedFragment with the same arguments bundle, marked as
 * saved or rejected.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.text.MessageFormat;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ChangeNotification;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.dialog.EmailSavedFragment;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.LoginViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class GatherEmailFragment extends DataDroidFragment implements View.OnClickListener,
        BackInterface {

    public EditText emailEditText;
    public TextInputLayout emailLayout;
    public LoginViewState viewState;

    @Override
    public boolean customBackBehaviour() {
        // Back is handled here only when the bank settings allow skipping the email step and an
        // activity is attached, and only then does it return true. Otherwise it returns false.
        if (getBank() != null && getBank().getSettings().getEmailSettings().isSkipAllowed()) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.loggedAndShowFirstPage();
                return true;
            }
        }
        return false;
    }

    @UiThread
    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_gather_email, container, false);
        viewState = new LoginViewState(getActivity());
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(contentView);
        // Stays null when there are no arguments or the bundle holds no "ADMIN_ORGS_KEY" array.
        String[] orgsServerNames = null;
        if (getArguments() != null) {
            orgsServerNames = getArguments().getStringArray("ADMIN_ORGS_KEY");
        }
        final TextView header = contentView.findViewById(R.id.notify_text);
        final TextView footer = contentView.findViewById(R.id.warning_text);
        emailLayout = contentView.findViewById(R.id.email_layout);
        emailEditText = contentView.findViewById(R.id.email);
        contentView.findViewById(R.id.send_btn).setOnClickListener(this);
        // A null array counts as 0. The count decides both whether the decline button appears and
        // whether the footer warning is shown.
        int adminOrgsCount = orgsServerNames == null ? 0 : orgsServerNames.length;
        // Decline is offered only when the bank allows rejection and at least one admin
        // organisation was passed. Otherwise the button keeps its layout visibility and has no
        // click listener.
        if (getBank() != null && getBank().getSettings().getEmailSettings().isRejectAllowed()
                && adminOrgsCount > 0) {
            contentView.findViewById(R.id.decline_btn).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.decline_btn).setOnClickListener(this);
        }
        header.setText(getString(R.string.email_org_bank_text));
        if (adminOrgsCount > 0) {
            boolean isMultiple = getArguments() != null && getArguments().getBoolean("IS_MULTIPLE_KEY");
            // Without "IS_MULTIPLE_KEY" the count given to both MessageFormat patterns becomes 0.
            // For example, two names with the flag unset give 0 rather than 2. The names string
            // still lists every entry, joined with ", ".
            adminOrgsCount = isMultiple ? adminOrgsCount : 0;
            String names = StringUtilsKt.joinToString(", ", orgsServerNames);
            // The MessageFormat result is itself used as a String.format pattern that takes the
            // names. That text and the second formatted pattern fill email_admin_warning_text, and
            // the whole string is rendered as HTML.
            footer.setText(Html.fromHtml(getString(R.string.email_admin_warning_text,
                    String.format(MessageFormat.format(getText(R.string.email_admin_in_org).toString(),
                            adminOrgsCount), names), MessageFormat.format(
                    getText(R.string.email_in_org).toString(), adminOrgsCount))));
        } else {
            footer.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Read from the arguments on every call; null when the fragment has no arguments.
     */
    public final Bank getBank() {
        return getArguments() != null ? getArguments().getParcelable("BANK_KEY") : null;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                final String email = emailEditText.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    emailLayout.setError(getString(R.string.email_empty_error));
                    return;
                } else if (!email.contains("@") || !email.contains(".")) {
                    emailLayout.setError(getString(R.string.check_value));
                    return;
                }
                // Clears any error left from an earlier failed attempt before sending.
                emailLayout.setError(null);
                // The address is stored in the arguments bundle, which the listener later hands on
                // to EmailSavedFragment.
                getArguments().putString("EMAIL_KEY", email);
                // The false flag marks a save carrying the address. The decline path sends a null
                // address with true.
                final Request request = new ChangeNotification(email, false, getBank());
                request.listener = new ChangeConfirmationListener(this, false);
                sendRequest(request);
                break;
            case R.id.decline_btn: {
                // When the bank's reject text is null or empty, the app's own email_warning_text
                // is shown instead.
                String rejectText = getBank().getSettings().getEmailSettings().getRejectText();
                if (TextUtils.isEmpty(rejectText)) {
                    rejectText = getString(R.string.email_warning_text);
                }
                SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                builder.mTitleId = R.string.email_warning;
                builder.mMessage = rejectText;
                builder.mPositiveButtonTextId = R.string.text_continue;
                ((SimpleDialogFragment.SimpleDialogBuilder) builder.setRequestCode(v.getId())).show();
                break;
            }
        }
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode) {
        // A confirmed decline sends the rejection request, and the listener is flagged with
        // isReject so the result page reflects it.
        if (requestCode == R.id.decline_btn) {
            Request request = new ChangeNotification(null, true, getBank());
            request.listener = new ChangeConfirmationListener(this, true);
            sendRequest(request);
            return true;
        } else if (requestCode == R.id.save_btn) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity == null) {
                return false;
            }
            activity.loggedAndShowFirstPage();
            return true;
        }
        return super.onPositiveButtonClicked(requestCode);
    }

    /**
     * Receives the ChangeNotification response for either path. isReject records whether the
     * request was a save or a rejection.
     */
    public static class ChangeConfirmationListener extends OverContentRequestListener<GatherEmailFragment> {

        public boolean isReject;

        public ChangeConfirmationListener(final GatherEmailFragment target, final boolean isReject) {
            super(target);
            this.isReject = isReject;
        }

        @Override
        public void setBundle(final Bundle bundle) {
            final GatherEmailFragment fragment = this.fragment;
            // The fragment's own arguments Bundle is extended and passed to EmailSavedFragment as
            // the same instance. The new page therefore also sees "BANK_KEY", any "EMAIL_KEY" and
            // the organisation entries. Nothing happens when the fragment has no arguments.
            if (fragment.getArguments() != null) {
                Bundle args = fragment.getArguments();
                EmailSavedFragment savedFragment = new EmailSavedFragment();
                args.putBoolean("is_reject", isReject);
                args.putString("parent_tag", "GatherEmailFragment");
                savedFragment.setArguments(args);
                // The page name follows isReject: the rejected page when true, the saved page
                // otherwise.
                savedFragment.setPageNameExtra(isReject ? "gather-email-rejected-page" : "gather-email-saved-page", null);
                fragment.popupClick(savedFragment);
            }
        }
    }
}
