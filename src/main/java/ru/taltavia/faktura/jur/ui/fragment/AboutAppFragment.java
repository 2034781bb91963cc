/*
 * Builds the about screen and shows a fixed version string. Four link rows share one click
 * handler, and policy rows whose URL resources are empty are hidden. A boolean resource chooses
 * between an icon logo and a text logo. Clicks either open the matching URL through ActionUtils or
 * show the licenses dialog as a child fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import de.psdev.licensesdialog.LicensesDialogFragment;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.ActionUtils;
import ru.taltavia.faktura.jur.utils.InsetUtils;

public class AboutAppFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about_app, container, false);
		TextView version = v.findViewById(R.id.version);
		version.setText("2.18.1");

		v.findViewById(R.id.bank_site_view).setOnClickListener(this);
		v.findViewById(R.id.privacy_policy_view).setOnClickListener(this);
		v.findViewById(R.id.personal_policy_view).setOnClickListener(this);
		v.findViewById(R.id.license_agreements_view).setOnClickListener(this);

		// A row whose URL string resource is empty is hidden, so its case in onClick cannot be
		// reached with an empty URL.
		boolean isBankPolicyNotEmpty = !TextUtils.isEmpty(getString(R.string.bank_personal_policy_url));
		v.findViewById(R.id.personal_policy_view).setVisibility(isBankPolicyNotEmpty ? View.VISIBLE : View.GONE);

		boolean isPrivacyPolicyNotEmpty = !TextUtils.isEmpty(getString(R.string.privacy_policy_site));
		v.findViewById(R.id.privacy_policy_view).setVisibility(isPrivacyPolicyNotEmpty ? View.VISIBLE : View.GONE);

		// With the icon logo, the version text shows the logo drawable above it. Otherwise the
		// text logo block appears, the version goes into app_version, and the first version view
		// is hidden.
		if (getResources().getBoolean(R.bool.icon_logo)) {
			version.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.logo_primary, 0, 0);
		} else {
			v.findViewById(R.id.text_logo).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.app_version)).setText("2.18.1");
			version.setVisibility(View.GONE);
		}

		Toolbar toolbar = v.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The navigation button acts as back only while the fragment is attached to an
				// activity.
				if (getActivity() != null)
					getActivity().onBackPressed();
			}
		});

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(v.findViewById(R.id.scroll_view));
		return v;
	}

	@Override
	public void onClick(View view) {
		FragmentActivity a = getActivity();
		// Nothing happens once the fragment is detached, since the URL actions need the activity
		// as their context.
		if (a == null) return;

		switch (view.getId()) {
			case R.id.bank_site_view:
				ActionUtils.actionView(a, getString(R.string.app_site));
				break;
			case R.id.privacy_policy_view:
				ActionUtils.actionView(a, getString(R.string.privacy_policy_site));
				break;
			case R.id.personal_policy_view:
				ActionUtils.actionView(a, getString(R.string.bank_personal_policy_url));
				break;
			case R.id.license_agreements_view:
				LicensesDialogFragment licensesDialog = new LicensesDialogFragment();
				// The licenses dialog reads its notices from R.raw.notices and gets zero for theme
				// and divider colour. It is shown with the child fragment manager, so it belongs
				// to this fragment.
				Bundle args = new Bundle();
				args.putInt("ARGUMENT_NOTICES_XML_ID", R.raw.notices);
				args.putBoolean("ARGUMENT_FULL_LICENSE_TEXT", false);
				args.putBoolean("ARGUMENT_INCLUDE_OWN_LICENSE", true);
				args.putInt("ARGUMENT_THEME_XML_ID", 0);
				args.putInt("ARGUMENT_DIVIDER_COLOR", 0);
				args.putBoolean("ARGUMENT_USE_APPCOMPAT", false);
				licensesDialog.setArguments(args);
				licensesDialog.show(getChildFragmentManager(), null);
				break;
		}
	}
}
