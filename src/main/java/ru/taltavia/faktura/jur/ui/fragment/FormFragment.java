/*
 * Loads a form description from the server, builds it into a FormLayout, and rebuilds it whenever
 * the server sends a new version of the form. onCreateView restores the form from saved state or
 * sends getFormParamsRequest; FormParamsListener stores the reply and calls createForm. createForm
 * builds the layout only while no request is pending and the layout is empty. onChangeEvent sends
 * getChangeEventRequest, and OnChangeEventListener clears the layout, swaps in the new form and
 * rebuilds it. Fragment results, INN-check results from an activity-scoped view model, and server
 * errors 6 and 8 all feed back into the same form and layout.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.ClientReportRequestSource;
import ru.taltavia.faktura.jur.model.DataResult;
import ru.taltavia.faktura.jur.model.InnCheckReportUiModel;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.jur.model.forms.FormResponseResultListener;
import ru.taltavia.faktura.jur.model.forms.InnFieldControl;
import ru.taltavia.faktura.jur.model.forms.SearchItemControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.Validate;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.InnCheckViewModel;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public abstract class FormFragment extends DataDroidFragment
		implements View.OnClickListener, ValidateControl.ChangeEventHost, InnFieldControl.InnFormHost,
		BackInterface {
	/**
	 * Parcelable form model, saved in onSaveInstanceState; null until restored or received from
	 * the server, and replaced on every change-event reply.
	 */
	public Form form;
	public ViewState viewState;
	public FormLayout formLayout;
	public View saveButton;
	public Button sendButton;
	public Toolbar toolbar;

	public InnCheckViewModel innCheckViewModel;

	/**
	 * {@link InnFieldControl.InnFormHost} listener for communication between {@link InnFieldControl} and {@link InnCheckViewModel}.
	 */
	public FormResponseResultListener<InnCheckReportUiModel> reportResultListener;

	/**
	 * Текущий параметр формы, по которому выполнялся запрос {@link #getChangeEventRequest()}
	 */
	public String lastParamName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both handlers use formLayout, which is only assigned in onCreateView, so they depend on
		// the view existing when a result arrives.
		getParentFragmentManager().setFragmentResultListener("itemClicked", this, (requestKey, result) -> onItemClick(
				result.getInt("controlId"), result.getParcelable("selectItem")));

		getParentFragmentManager().setFragmentResultListener("newItemSelected", this,
				(requestKey, result) -> {
					int controlId = result.getInt("controlId");
					String searchKey = result.getString("searchKey");

					// controlId is treated as a view id inside the form; a match that is not a
					// SearchItemControl is ignored.
					View view = formLayout.findViewById(controlId);

					if (view instanceof SearchItemControl) {
						((SearchItemControl) view).updateValue(searchKey);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_payment_form, container, false);
		viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_access);

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view.findViewById(R.id.view));

		// Restoring the name keeps the parameter behind the last change request across recreation,
		// next to the restored form.
		if (savedInstanceState != null) {
			lastParamName = savedInstanceState.getString("lastParamName");
		}

		// Scoped to the activity, so the INN check state is shared with other fragments of the
		// same activity and outlives this view.
		innCheckViewModel = new ViewModelProvider(requireActivity()).get(InnCheckViewModel.class);

		innCheckViewModel.getFullHighlightData().observe(getViewLifecycleOwner(), invoice -> {
			if (invoice instanceof DataResult.Success) {
				// A success is dropped when no control has registered a listener or the view model
				// holds no INN.
				if (reportResultListener != null && innCheckViewModel.getInn() != null) {
					InnCheckReportUiModel result = ((DataResult.Success<InnCheckReportUiModel>) invoice).getData();
					reportResultListener.setResult(result, innCheckViewModel.getInn());

					Analytics.logInnReportEvent("ContractorsCheck_CirclesShow", result.getColorName(), ClientReportRequestSource.RS_SEARCH_SCREEN, null);
				}
			}
		});

		saveButton = view.findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);
		// The Action tag is what subclasses read in onClick; setButtonAction later replaces the
		// send button's tag.
		saveButton.setTag(Action.SAVE);

		sendButton = view.findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		sendButton.setTag(Action.SEND);

		formLayout = view.findViewById(R.id.form_layout);
		formLayout.fixValidatePosition();

		// A restored form skips the server request, and createForm below builds it at once;
		// otherwise createForm is also called, but it builds nothing while the request stays in
		// requestList.
		form = savedInstanceState == null ? null :
				savedInstanceState.<Form>getParcelable("form");
		if (form == null) {
			Request request = getFormParamsRequest();

			if (request != null) {
				//noinspection unchecked
				request.listener = new FormParamsListener(this);
				sendRequest(request);
			}
		}

		createForm();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("form", form);
		outState.putString("lastParamName", lastParamName);
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public boolean isUpdatingForm() {
		return formLayout.isUpdating();
	}

	public boolean createForm() {
		// Guarded so a pending request or an already built layout prevents a second build; the
		// updating flag brackets the build so isUpdatingForm reports true meanwhile.
		if (requestList.isEmpty() && formLayout.isEmpty()) {
			formLayout.setUpdating(true);
			createFormLayout();
			formLayout.setUpdating(false);
			return true;
		}

		return false;
	}

	public void createFormLayout() {
		try {
			formLayout.createForm(form, this);
		} catch (NoPayAccountsException e) {
			// With no pay accounts the empty state shows the exception message and the content
			// view is not shown.
			viewState.setEmptyShow(e.getMessage());
			return;
		}
		viewState.setContentShow();
	}

	@Override
	public boolean onChangeEvent(String paramName, boolean updateFormLayout) {
		// Stored even when no request is sent, so later code sees the control that changed last.
		this.lastParamName = paramName;

		Request request = getChangeEventRequest();
		// Returns false without sending when no layout update is wanted, no form is loaded, or the
		// subclass supplies no request; true means a request is in flight with progress shown.
		if (!updateFormLayout || form == null || request == null) {
			return false;
		}

		//noinspection unchecked
		request.listener = new OnChangeEventListener(this);
		RequestManager.getInstance().execute(request);
		// Tracking the request in requestList keeps createForm from rebuilding until it is gone.
		requestList.add(request);
		viewState.emptyHide();
		viewState.progressShow();
		return true;
	}

	public void setButtonAction(Action action) {
		sendButton.setTag(action);
		// Action.NONE disables the button; a name of 0 means no text resource, so the old label
		// stays.
		sendButton.setEnabled(action != Action.NONE);
		if (action.getName() != 0) {
			sendButton.setText(action.getName());
		}
	}

	public void onItemClick(int controlId, SelectItem selectItem) {
		View view = formLayout.findViewById(controlId);

		if (view instanceof SearchItemControl) {
			((SearchItemControl) view).updateValue(selectItem);
		}
	}

	@Override
	public boolean showCustomErrorDialog(CustomRequestException exception, Request request, int requestId) {

		// Errors 6 and 8 carry a replacement form under "saved_bundle_data". The layout is cleared
		// first because createForm builds only into an empty layout. The toast appears only for
		// code 6 with a non-null form, and returning true skips the superclass dialog.
		if (exception.errorCode == 6 || exception.errorCode == 8) {

			formLayout.clearForm();
			form = exception.details.getParcelable("saved_bundle_data");

			if (form != null && exception.errorCode == 6) {
				UiUtilsKt.hideKeyboard(getActivity());
				if (getContext() != null) {
					Toast toast = Toast.makeText(getContext(), R.string.data_form_changed, Toast.LENGTH_LONG);
					UiUtils.vertCenterToaster(toast);
					toast.show();
				}
			}
			createForm();
			return true;
		}

		return super.showCustomErrorDialog(exception, request, requestId);
	}

	public boolean validate() {

		boolean allValidated = true;
		View firstUnvalidatedControl = null; // верхний из невалидных видимых компонентов формы

		// Every visible Validate child is validated, because validateByBtn runs before the && with
		// the running result, so each control can show its own error. Walking from the last child
		// to the first leaves the topmost invalid child in firstUnvalidatedControl: with invalid
		// children at 3 and 1, it is set to 3, then to 1.
		for (int i = formLayout.getChildCount() - 1; i >= 0; i--) {

			View child = formLayout.getChildAt(i);

			if (child.getVisibility() != View.VISIBLE) continue;

			if (child instanceof Validate) {
				final Validate validate = (Validate) child;

				boolean valid = validate.validateByBtn();
				allValidated = valid && allValidated;

				if (!valid) firstUnvalidatedControl = child;
			}
		}

		if (firstUnvalidatedControl != null) { // если был хотя бы один невалидированный, прокручиваем к нему
			// Clearing focus first makes requestFocus move to the control even if it already had
			// focus.
			firstUnvalidatedControl.clearFocus();
			firstUnvalidatedControl.requestFocus();
		}

		return allValidated;
	}

	@Override
	public boolean stealNextAction(ValidateControl control) {
		return formLayout.stealNextAction(control);
	}

	/**
	 * Возвращает объект запроса для обновления частей формы
	 */
	@Nullable
	public abstract Request getChangeEventRequest();

	/**
	 * Возвращает объект запроса для старта получения формы с сервера
	 */
	@Nullable
	public abstract Request getFormParamsRequest();

	/**
	 * Слушатель, обслуживающий запрос формы с сервера
	 */
	public static class FormParamsListener extends InsteadOfContentRequestListener<FormFragment> {

		public FormParamsListener(FormFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle extras) {
			// The form comes back under "json/paymentForm/"; createForm builds it once no request
			// is pending and the layout is empty.
			fragment.form = extras.getParcelable("json/paymentForm/");
			fragment.createForm();
		}
	}

	public static class OnChangeEventListener extends OverContentRequestListener<FormFragment> {
		public OnChangeEventListener(FormFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle extras) {
			// Replaces the progress shown in onChangeEvent. The layout is cleared so createForm's
			// emptiness check passes, and the toast tells the user the form changed.
			fragment.viewState.setContentShow();
			fragment.formLayout.clearForm();
			fragment.form = extras.getParcelable("json/paymentForm/");
			if (fragment.form != null && fragment.getActivity() != null) {
				UiUtilsKt.hideKeyboard(fragment.getActivity());
				Context context = fragment.getContext();
				if (context != null) {
					Toast toast = Toast.makeText(fragment.getContext(), R.string.data_form_changed, Toast.LENGTH_LONG);
					UiUtils.vertCenterToaster(toast);
					toast.show();
				}
			}
			fragment.createForm();
		}
	}

	@Override
	public boolean customBackBehaviour() {
		// Drops the INN result so the next form does not show a stale report; returning false
		// reports that no custom back handling was done.
		innCheckViewModel.clearResult();
		return false;
	}

}
