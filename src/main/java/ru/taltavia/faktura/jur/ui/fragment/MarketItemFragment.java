/*
 * Shows one MarketItem, passed in the arguments under "market_key": its icon loaded with Glide,
 * its name as HTML, and clickable HTML short and full descriptions. An action button's label
 * depends on the item's source type. The button runs the static action, which
 * MarketGroupsFragment.openItem also calls directly for items it opens without this screen. If the
 * argument is absent, the views keep their layout defaults and the button has no listener.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.model.market.MarketSourceType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.ActionUtils;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class MarketItemFragment extends BaseFragment {

	public ImageView icon;
	public TextView name;
	public TextView shortDescription;
	public TextView description;
	public TextView button;

	/**
	 * Dispatches on the source type. URL opens the source URL through ActionUtils.actionView.
	 * DEPOSIT shows a toast and records an exception instead of acting. INFO and FREE_DOC both
	 * open FreeDocFormFragment. Any other type matches no case, because there is no default
	 * branch, and so does nothing.
	 */
	public static void action(MarketItem group, BaseFragment f) {
		switch (group.getSourceType()) {
			case URL:
				ActionUtils.actionView(f.getActivity(), group.getSourceUrl());
				break;
			case DEPOSIT:
				Toast.makeText(f.getActivity(), R.string.no_app_for_send, Toast.LENGTH_LONG).show();

				Analytics.recordException(new RuntimeException("Market type DEPOSIT not supported"));

				break;
			case INFO:
			case FREE_DOC:
				// The source reference must be a decimal number; a non-numeric value makes
				// Long.parseLong throw NumberFormatException.
				FreeDocFormFragment freeDocFormFragment = FreeDocFormFragment.newInstance(
						Long.parseLong(group.getSourceRef()),
						group.getName()
				);
				f.innerClick(freeDocFormFragment);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market_item_layout, container, false);

		icon = view.findViewById(R.id.icon);
		name = view.findViewById(R.id.title);
		shortDescription = view.findViewById(R.id.short_description);
		description = view.findViewById(R.id.description);
		button = view.findViewById(R.id.send_btn);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(
				v -> {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
		);
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view.findViewById(R.id.scroll_view));

		Bundle args = getArguments();
		// Missing arguments and a missing "market_key" both give null, which skips all binding
		// below.
		MarketItem group = args != null ? args.getParcelable("market_key") : null;

		if (group != null) {
			toolbar.setTitle(group.getName());

			// The placeholder drawable is shown until the image URI loads, and stays if loading
			// fails.
			Glide.with(icon.getContext())
					.load(group.getImageUri())
					.placeholder(R.drawable.img_service_package)
					.into(icon);

			name.setText(UiUtilsKt.toHtml(group.getName()));
			UiUtilsKt.setClickableHtmlText(shortDescription, group.getShortDescription());
			UiUtilsKt.setClickableHtmlText(description, group.getDescription());

			// URL gets the learn-more label and INFO gets the info label; every other type,
			// including FREE_DOC and DEPOSIT, gets the connect label.
			if (group.getSourceType() == MarketSourceType.URL) {
				button.setText(R.string.group_sign_learn_more);
			} else if (group.getSourceType() == MarketSourceType.INFO) {
				button.setText(R.string.free_doc_info_action);
			} else {
				button.setText(R.string.notifications_connect);
			}

			// The lambda captures this fragment, so action pushes any FreeDocFormFragment from
			// this screen.
			button.setOnClickListener(v -> action(group, this));
		}

		return view;
	}
}
