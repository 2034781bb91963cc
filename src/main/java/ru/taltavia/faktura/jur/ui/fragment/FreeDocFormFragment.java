/*
 * A form for free documents that opens in one of four modes, set by its arguments: a new document
 * of a type, an answer to an earlier document, or an edit or copy of an existing one.
 * getFormParamsRequest picks the form endpoint from those arguments, and onClick validates the
 * form and sends a FreeDocSendRequest. FreeDocSendListener records the confirmed action and
 * broadcasts "UPDATE" within the app. The form is never partly refreshed, because no change-event
 * request is supplied.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.FreeDocSendRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocTypeFormRequest;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.FreeDocConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class FreeDocFormFragment extends ProductsFormFragment {

	/**
	 * Создает форму для создания нового документа КСПД с типом {@code "newDocTypeId"}.
	 */
	public static FreeDocFormFragment newInstance(long newDocTypeId, String partitionTypes) {
		FreeDocFormFragment freeDocFormFragment = new FreeDocFormFragment();
		Bundle args = new Bundle();
		// The presence of this type id selects the new-document path in getFormParamsRequest and
		// onClick.
		args.putLong("json/freedocuments/new", newDocTypeId);
		args.putString("json/freedocuments/partition/types", partitionTypes);
		freeDocFormFragment.setArguments(args);
		freeDocFormFragment.setPageNameExtra("freedoc-form-page", "create");
		return freeDocFormFragment;
	}

	/**
	 * Создает форму для нового документа КСПД в ответ на документ {@code "prevDocId"}.
	 */
	public static Fragment newAnswerInstance(long newDocTypeId, long prevDocId, String partitionTypes) {
		FreeDocFormFragment freeDocFormFragment = new FreeDocFormFragment();
		Bundle args = new Bundle();
		args.putLong("json/freedocuments/new", newDocTypeId);
		args.putString("json/freedocuments/partition/types", partitionTypes);
		// When this key is present, onClick passes it as the earlier document id in the send
		// request.
		args.putLong("prev_doc_key", prevDocId);
		freeDocFormFragment.setArguments(args);
		freeDocFormFragment.setPageNameExtra("freedoc-form-page", "answer");
		return freeDocFormFragment;
	}

	/**
	 * Создает форму для редактирования или копирования документа.
	 */
	public static Fragment newInstance(FreeDoc freeDoc, Action action) {
		FreeDocFormFragment freeDocFormFragment = new FreeDocFormFragment();
		Bundle args = new Bundle();
		args.putParcelable("json/freedocuments/view", freeDoc);
		// The action is stored by name and read back with getActionByName; only EDIT selects the
		// edit endpoint, any other value selects copy.
		args.putString("action_key", action.name());
		freeDocFormFragment.setArguments(args);
		freeDocFormFragment.setPageNameExtra("freedoc-form-page", action.name().toLowerCase());
		return freeDocFormFragment;
	}

	@Nullable
	@Override
	public Request getChangeEventRequest() {
		// Without a request, onChangeEvent always returns false, so control changes never reload
		// the form.
		return null;
	}

	@Nullable
	@Override
	public Request getFormParamsRequest() {
		Long typeId = getFreeDocTypeId();
		// The type id is checked first, so the new or answer mode wins if both arguments were
		// present.
		if (typeId != null) {
			Request request = new GetFreeDocTypeFormRequest("json/freedocuments/new");
			request.appendParameter("documentTypeId", typeId.longValue());
			return request;
		}

		FreeDoc freeDoc = getFreeDoc();
		if (freeDoc != null) {
			Bundle arguments = getArguments();
			// Missing arguments or any action other than EDIT count as a copy: for COPY the
			// request goes to "json/freedocuments/copy" with the document's id.
			boolean isEdit = Action.EDIT.equals(arguments != null ?
					Action.getActionByName(arguments.getString("action_key")) : null);
			long docId = freeDoc.getId();
			Request request = new GetFreeDocTypeFormRequest(isEdit ? "json/freedocuments/edit" : "json/freedocuments/copy");
			request.appendParameter("documentId", docId);
			return request;
		}

		return null;
	}

	@Override
	public void createFormLayout() {
		try {
			// Unlike the base class, a missing pay account does not block this form; the content
			// is shown anyway, the last parameter is reset, and the send button takes the form's
			// available action, or NONE without a form.
			formLayout.createForm(form, this);
		} catch (NoPayAccountsException e) {
			// отсутствие платежных счетов не мешает показу этой формы
		}
		viewState.setContentShow();
		lastParamName = null;
		setButtonAction(form != null ? form.getAvailableAction() : Action.NONE);
	}

	@Override
	public void onAccountsLoaded(int loadType) {
		// createForm builds only once no request is pending and the layout is empty.
		createForm();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		toolbar.setTitle(R.string.free_doc_new_title);
		return view;
	}

	@Override
	public void onClick(View view) {
		UiUtilsKt.hideKeyboard(requireActivity());

		View focusedControl = formLayout.getFocusedChild();
		if (focusedControl instanceof ValidateControl) {
			ValidateControl valCtrl = (ValidateControl) focusedControl;
			lastParamName = valCtrl.getReqKey();

			// If the focused control reports that losing focus starts a change request, the click
			// is abandoned.
			if (valCtrl.changeEventOnFocusLosing()) {
				return;//если возвращает true то будет отправлен запрос на сервер
			}
		}

		if (!validate()) {
			return;
		}

		Action action = (Action) view.getTag();
		// A click does nothing until the form is loaded or while any request is still in
		// requestList.
		if (form != null && requestList.isEmpty()) {
			Bundle arguments = getArguments();
			boolean isEdit = Action.EDIT.equals(arguments != null ?
					Action.getActionByName(arguments.getString("action_key")) : null);

			Long typeId = getFreeDocTypeId();
			// The two branches are independent, and each sends its own request when its argument
			// is present.
			if (typeId != null) {
				Request request = new FreeDocSendRequest(formLayout, action, typeId,
						null, arguments != null && arguments.containsKey("prev_doc_key") ?
						arguments.getLong("prev_doc_key") : null);
				request.listener = getConfirmListener(action);
				sendRequest(request);
			}

			FreeDoc freeDoc = getFreeDoc();
			if (freeDoc != null) {
				// The document id is sent only when editing; a copy passes null, so the server
				// sees a new document of the form's type.
				Request request = new FreeDocSendRequest(formLayout, action, form.getDocumentTypeId(),
						isEdit ? freeDoc.getId() : null, null);
				request.listener = getConfirmListener(action);
				sendRequest(request);
			}
		}
	}

	public final Long getFreeDocTypeId() {
		Bundle arguments = getArguments();
		return arguments != null && arguments.containsKey("json/freedocuments/new") ?
				arguments.getLong("json/freedocuments/new") : null;
	}

	public final FreeDoc getFreeDoc() {
		Bundle arguments = getArguments();
		return arguments != null ? (FreeDoc) arguments.getParcelable("json/freedocuments/view") : null;
	}

	@NonNull
	public final RequestListener getConfirmListener(Action action) {
		Bundle arguments = getArguments();
		String partitionTypes = arguments != null ? arguments.getString("json/freedocuments/partition/types"
				, null) : null;
		FreeDoc freeDoc = getFreeDoc();

		// Without partition types the document's name is used, or an empty string when there is no
		// document.
		if (partitionTypes == null) {
			partitionTypes = freeDoc != null ? freeDoc.getName() : "";
		}

		FragmentManager fragmentManager = getFragmentManager();
		String sourceClass;
		// The popup tag is checked before the types list, and the fragment's own class name is the
		// fallback when neither exists or there is no manager.
		if (fragmentManager != null) {
			if (fragmentManager.findFragmentByTag("FreeDocPopupFragment") != null) {
				sourceClass = "FreeDocPopupFragment";
			} else if (fragmentManager.findFragmentByTag("FreeDocTypesFragment") != null) {
				sourceClass = "FreeDocTypesFragment";
			} else {
				sourceClass = getClass().getSimpleName();
			}
		} else {
			sourceClass = getClass().getSimpleName();
		}

		return new FreeDocSendListener(this, new FreeDocConfirmationInfo(partitionTypes, action, sourceClass));
	}

	@Override
	public boolean areNoPayAccountsForbidden() {
		return false;
	}

	public static class FreeDocSendListener extends ConfirmationRequestListener<DataDroidFragment> {

		public FreeDocSendListener(DataDroidFragment fragment, ConfirmationInfo confirmationInfo) {
			super(fragment, confirmationInfo);
		}

		@Override
		public void setBundle(Bundle extras) {
			// The confirmed action name arrives under "saved_bundle_data". It is stored in the
			// arguments and in confirmationInfo before super.setBundle, so the superclass sees the
			// updated action.
			String actionName = extras.getString("saved_bundle_data");

			Bundle arguments = fragment.getArguments();
			if (arguments != null) {
				arguments.putString("confirmed_action_key", actionName);
			}

			confirmationInfo.action = Action.getActionByName(actionName);

			// The broadcast goes through LocalBroadcastManager, so only receivers in this app get
			// "UPDATE".
			LocalBroadcastManager.getInstance(CoreApp.getAppContext())
					.sendBroadcast(new Intent("UPDATE"));
			super.setBundle(extras);
		}
	}

}
