/*
 * Result screen for an email that was saved or rejected, reusing the confirmed popup layout with
 * the more button hidden. onCreateView picks the icon, title and message from the is_reject flag
 * and from the organisation, email and bank arguments. OK, close and back all go through dismiss.
 * dismiss leaves the screen, then reports a positive click carrying the save button id under the
 * simpleDialogButtonClicked result key.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.text.MessageFormat;

import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;

public class EmailSavedFragment extends BaseFragment implements View.OnClickListener, BackInterface {

    @Override
    public boolean customBackBehaviour() {
        return dismiss();
    }

    /**
     * Pops back to and including the entry tagged by parent_tag when one is given, else navigates
     * to the dashboard; does nothing and returns false when detached from an activity.
     */
    public final boolean dismiss() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            String parentTag = getArguments() != null ? getArguments().getString("parent_tag") : null;
            if (parentTag != null) {
                activity.getSupportFragmentManager().popBackStack(parentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                activity.onNavigationItemSelected(R.id.menu_dashboard);
            }
            // The result always reports POSITIVE with the save button's id as the code, whichever
            // way the screen was left.
            Bundle bundle = new Bundle();
            bundle.putString("simpleDialogButtonClicked", "POSITIVE");
            bundle.putInt("code", R.id.save_btn);
            getParentFragmentManager().setFragmentResult("simpleDialogButtonClicked", bundle);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok || view.getId() == R.id.close) {
            dismiss();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        final View content = View.inflate(getActivity(), R.layout.popup_fragment_confirmed, null);
        InsetUtils.applyTopAndBottomInset(content);
        final boolean isReject = getArguments() != null && getArguments().getBoolean("is_reject");
        ImageView imageView = content.findViewById(R.id.icon);
        TextView titleView = content.findViewById(R.id.title);
        TextView textView = content.findViewById(R.id.message);
        imageView.setImageResource(isReject ? R.drawable.ic_email_decline : R.drawable.ic_email_saved);
        titleView.setText(getString(isReject ? R.string.email_rejected_title : R.string.email_saved));
        CharSequence text;
        // The message is always shown here, even when the text built below is empty.
        textView.setVisibility(View.VISIBLE);
        if (isReject) {
            String[] orgs = getArguments() != null ? getArguments().getStringArray("ADMIN_ORGS_KEY") : null;
            // The resource is formatted twice: MessageFormat first fills in the organisation
            // count, which is 0 when the array is missing, then String.format inserts the
            // comma-joined names.
            int count = orgs != null ? orgs.length : 0;
            String join = StringUtilsKt.joinToString(", ", orgs);
            String stringFormat = String.format(MessageFormat.format(getText(R.string.email_rejected_orgs).toString(), count), join);
            text = getString(R.string.email_rejected_text, stringFormat);
        } else {
            // Without arguments the message is shown as empty text.
            if (getArguments() == null) {
                text = "";
            } else {
                String orgList = "";
                String[] adminOrgs = getArguments().getStringArray("ADMIN_ORGS_KEY");
                boolean isMulty = getArguments().getBoolean("IS_MULTIPLE_KEY");
                // The organisation sentence is added only when at least one name is present;
                // otherwise orgList stays empty.
                if (adminOrgs != null && adminOrgs.length > 0) {
                    // For a single-organisation save the count is passed as 0 even when names are
                    // listed, so the sentence formats as it would for zero.
                    int count = isMulty ? adminOrgs.length : 0;
                    String stringFormat = getResources().getText(R.string.email_added_orgs).toString();
                    String join = StringUtilsKt.joinToString(", ", adminOrgs);
                    orgList = getString(R.string.email_added_text, String.format(MessageFormat.format(stringFormat, count), join));
                }
                String email = getArguments().getString("EMAIL_KEY");
                // orgUnit and bankTitle fall back to empty strings, and the assembled string is
                // parsed as HTML before it is shown.
                String orgUnit = isMulty ? getString(R.string.email_all_orgs) + " " : "";
                Bank bank = getArguments().getParcelable("BANK_KEY");
                String bankTitle = bank != null ? bank.getName() : "";
                text = Html.fromHtml(getString(R.string.email_confirmed_text, bankTitle, orgUnit, email, orgList));
            }
        }
        textView.setText(text);
        content.findViewById(R.id.btn_ok)
                .setOnClickListener(this);
        content.findViewById(R.id.btn_more)
                .setVisibility(View.GONE);
        content.findViewById(R.id.close)
                .setOnClickListener(this);
        return content;
    }
}
