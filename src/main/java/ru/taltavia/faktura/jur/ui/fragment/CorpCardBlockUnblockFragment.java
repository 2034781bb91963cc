/*
 * Shows a screen that blocks or unblocks one corporate card, chosen by a flag and the card
 * parcelable that newInstance stores in the arguments. onCreateView sets up the toolbar and, when
 * a card is present, the reason combobox, then setupUI observes the reasons loaded through the
 * view model and fills the combobox, the card summary and the buttons. The action button's enabled
 * state follows the reason value, through onChangeEvent and a one-time attach listener. Clicking
 * it sends a block or unblock request with a confirmation listener, and hasEnoughConfirmationInfo
 * adds the chosen reason's text to the confirmation data.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CorpCardBlockUnblockRequest;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.CorpCardBlockUnblockConfirmationInfo;
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.forms.ComboboxControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.viewmodel.CorpCardBlockUnblockReasonsViewModel;

public class CorpCardBlockUnblockFragment extends DataDroidFragment implements View.OnClickListener, ValidateControl.ChangeEventHost {

    /**
     * Argument key for the mode flag: true means block, false means unblock.
     */
    private static final String BLOCK_KEY = "BLOCK_KEY";
    /**
     * Argument key under which the card parcelable is stored and later read by getCard.
     */
    private static final String CARD_KEY = "json/card/list";
    /**
     * Key for the selected reason value written in onSaveInstanceState.
     */
    private static final String REASON_KEY = "REASON_KEY";

    /**
     * Builds the fragment with its mode and card as arguments, so both are available again when
     * the fragment is recreated.
     */
    public static CorpCardBlockUnblockFragment newInstance(boolean isBlock, @NonNull CorporateCard card) {
        CorpCardBlockUnblockFragment fragment = new CorpCardBlockUnblockFragment();
        Bundle args = new Bundle();
        args.putBoolean(BLOCK_KEY, isBlock);
        args.putParcelable(CARD_KEY, card);
        fragment.setArguments(args);

        // Page name differs by mode: corp-card-block-page for blocking, corp-card-unblock-page for
        // unblocking.
        fragment.setPageNameExtra(isBlock ? "corp-card-block-page" : "corp-card-unblock-page", null);

        return fragment;
    }

    /**
     * Created in onCreateView, returned by getViewState and used by the reasons observer to show
     * and hide progress.
     */
    public ViewState viewState;

    public Button blockButton;
    public TextboxControl additionalInfoControl;
    public ComboboxControl blockUnblockReasonControl;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public boolean isUpdatingForm() {
        // Always reports that the form is not updating.
        return false;
    }

    @Override
    public boolean onChangeEvent(String formName, boolean formUpdating) {
        // Called on each control change; the button is enabled only while the combobox exists and
        // holds a non-empty reason value.
        blockButton.setEnabled(blockUnblockReasonControl != null
                && !TextUtils.isEmpty(blockUnblockReasonControl.getValue()));
        return true;
    }

    @Override
    public boolean stealNextAction(ValidateControl validateControl) {
        // Never takes over the next-action handling of a control.
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_card_block, container, false);
        // Missing arguments fall back to false, so the screen then acts in unblock mode.
        boolean isBlock = getArguments() != null && getArguments().getBoolean(BLOCK_KEY);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(isBlock ? R.string.corp_card_block_title : R.string.card_unblock_title);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Created before the card check, so getViewState returns a value even when the early
        // return below is taken.
        viewState = new ViewState(view, savedInstanceState, false);

        CorporateCard card = getCard();
        // Without a card only the toolbar is set up, and none of the controls or listeners are
        // wired.
        if (card == null) {
            return view;
        }

        blockUnblockReasonControl = view.findViewById(R.id.blocking_reason);
        blockUnblockReasonControl.setFragment(this);
        blockUnblockReasonControl.setName(isBlock ? R.string.corp_card_blocking_reason : R.string.corp_card_unblocking_reason);

        setupUI(savedInstanceState, view, toolbar, isBlock, card);

        return view;
    }

    private void setupUI(@Nullable Bundle savedInstanceState, View view, Toolbar toolbar, boolean isBlock, CorporateCard card) {
        // region ----- Загрузка причин блокировки/разблокировки ---
        CorpCardBlockUnblockReasonsViewModel viewModel = new ViewModelProvider(this).get(CorpCardBlockUnblockReasonsViewModel.class);
        // True only on first creation; when the fragment is restored from saved state, false is
        // passed to the view model.
        boolean isReload = savedInstanceState == null;
        viewModel.getBlockUnblockReasons(isReload, card.getAccountId(), card.getProductId()).observe(
                getViewLifecycleOwner(),
                resource -> {
                    // Status 2 shows progress, status 1 hides it and fills the list, any other
                    // status only hides progress.
                    switch (resource.status) {
                        case 2: // loading
                            viewState.progressShow();
                            break;
                        default:
                            viewState.progressHide();
                            break;
                        case 1: // success
                            viewState.progressHide();

                            // Each reason becomes a SelectItem of its id and text; when data is
                            // null, null is passed to setValues.
                            List<SelectItem> list = null;
                            List<CorpCardReason> reasons = resource.data;
                            if (reasons != null) {
                                list = new ArrayList<>();
                                for (int i = 0; i < reasons.size(); i++) {
                                    CorpCardReason reason = reasons.get(i);
                                    list.add(new SelectItem(reason.getId(), reason.getReason()));
                                }
                            }
                            blockUnblockReasonControl.setValues(list);

                            // a single available reason is selected automatically
                            if (blockUnblockReasonControl.valueRows != null && blockUnblockReasonControl.valueRows.size() == 1) {
                                blockUnblockReasonControl.onItemSelected(blockUnblockReasonControl.valueRows.get(0));
                            }
                            break;
                    }
                }
        );
        // endregion ----------------------------------------------

        View cardInfo = view.findViewById(R.id.card_info);
        // Clears the background of the card summary block.
        cardInfo.setBackground(null);

        ImageView icon = cardInfo.findViewById(R.id.icon);
        CorporateCard.Status cardStatus = card.getStatus();
        // A closed card gets a fixed closed icon; any other status loads the card image URL,
        // showing the default card icon until it arrives.
        if (cardStatus == CorporateCard.Status.CLOSED) {
            icon.setImageResource(R.drawable.ic_card_closed);
        } else {
            Glide.with(view.getContext()).load(card.getImageUrl()).placeholder(R.drawable.ic_card_default).into(icon);
        }

        // Formats the title from the payment system and the last PAN digits through the
        // corp_card_system_pan string.
        String cardNumber = getString(R.string.corp_card_system_pan, card.getPaymentSystem(), card.getPanTail());
        TextView nameText = cardInfo.findViewById(R.id.name);
        nameText.setText(cardNumber);

        TextView holderText = cardInfo.findViewById(R.id.holder);
        holderText.setText(card.getHolder());

        TextView statusText = cardInfo.findViewById(R.id.status);
        ImageView statusIcon = view.findViewById(R.id.status_icon);
        // Uses the cards list adapter's static helper, so the status icon, text and name styling
        // match the card list.
        CorporateCardsAdapter.setCardStatus(cardStatus, card.isShowExpiring(), statusIcon, statusText, nameText);

        additionalInfoControl = view.findViewById(R.id.extra_info);
        additionalInfoControl.setFragment(this);
        TextView description = view.findViewById(R.id.description);
        description.setText(isBlock ? R.string.corp_card_block_description : R.string.corp_card_unblock_description);
        blockButton = view.findViewById(R.id.block_btn);
        blockButton.setOnClickListener(this);
        blockButton.setText(isBlock ? R.string.corp_card_action_block : R.string.corp_card_action_unblock);
        // Sets the button state once the combobox is attached, which covers a value already
        // present then, and removes itself so this runs only on the first attach.
        blockUnblockReasonControl.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                blockButton.setEnabled(!TextUtils.isEmpty(blockUnblockReasonControl.getValue()));
                blockUnblockReasonControl.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);

        // Applies system insets: top to the toolbar, bottom to the content and the bottom bar.
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(view.findViewById(R.id.content));
        InsetUtils.applyBottomInset(view.findViewById(R.id.bottom), true);
    }

    /**
     * Returns null when no arguments or no card were set.
     */
    public final CorporateCard getCard() {
        Bundle args = getArguments();
        return args != null ? args.getParcelable(CARD_KEY) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the selected reason id under REASON_KEY.
        outState.putString(REASON_KEY, blockUnblockReasonControl.getValue());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.block_btn) {
            // The value is the reason id used in the request; the display value is the text shown
            // to the user during confirmation.
            String reasonId = blockUnblockReasonControl.getValue();
            String reasonDisplay = blockUnblockReasonControl.getDisplayValue();
            String extraInfo = additionalInfoControl.getValue();

            CorporateCard card = getCard();
            if (card == null) {
                return;
            }

            boolean isBlock = getArguments() != null && getArguments().getBoolean(BLOCK_KEY);
            // The mode flag picks BLOCK_CORP_CARD or UNBLOCK_CORP_CARD, and that action goes into
            // both the confirmation info and the request.
            Action action = isBlock ? Action.BLOCK_CORP_CARD : Action.UNBLOCK_CORP_CARD;

            // Confirmation data shows the payment system, PAN tail and the reason text rather than
            // its id.
            CorpCardBlockUnblockConfirmationInfo confirmationInfo = new CorpCardBlockUnblockConfirmationInfo(action, "CorpCardBlockUnblockFragment", isBlock, card.getPaymentSystem(), card.getPanTail(), reasonDisplay);

            // The reason id is parsed to a long and sent with the account id, product id, extra
            // text, mode flag and action.
            CorpCardBlockUnblockRequest request = new CorpCardBlockUnblockRequest(getCard().getAccountId(), extraInfo, isBlock, Long.parseLong(reasonId), getCard().getProductId(), action);
            request.listener = new ConfirmationRequestListener<CorpCardBlockUnblockFragment>(this, confirmationInfo) {
                @Override
                public void setBundle(@NonNull Bundle bundle) {
                    // When the listener gets a bundle, the action is read by name from
                    // saved_bundle_data and put on confirmationInfo before the default handling
                    // runs.
                    Action action = Action.getActionByName(bundle.getString("saved_bundle_data"));
                    confirmationInfo.action = action;
                    super.setBundle(bundle);
                }
            };
            sendRequest(request);
        } else if (v.getId() == R.id.cancel_btn) {
            // Cancel leaves the screen through the activity's back handling; no request is sent.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public boolean hasEnoughConfirmationInfo(Bundle args) {
        // Copies the selected reason text into the need_confirm info with the extra-info title, so
        // confirmation shows the reason; the result is always true.
        String reason = blockUnblockReasonControl.getDisplayValue();
        ConfirmationInfo info = args.getParcelable("need_confirm");
        if (info != null) {
            info.extraInfo = reason;
            info.extraTitle = R.string.corp_card_block_extra_info;
        }
        return true;
    }
}
