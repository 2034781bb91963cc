/*
 * Builds the new document screen from three parts: fixed payment types, the user's templates and,
 * where the bank allows it, creatable free document groups. onCreateView wires the views and sends
 * the template request, plus the free document groups request when allowed. Each response is
 * stored in a field by its listener, which then calls showContent. showContent builds the lists
 * only once no request is pending or one has failed, and it also attaches the bottom navigation
 * listener. MainActivity is told that the first page loaded on every showContent call.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocGroupsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetTemplateListRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.NavigationHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;
import ru.taltavia.faktura.jur.ui.adapter.PaymentTypeAdapter;
import ru.taltavia.faktura.jur.ui.adapter.TemplateAdapter;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class NewDocumentFragment extends PreloadAccountsFragment implements View.OnClickListener {
    /**
     * Filled by the template request and null until that request answers. The list is passed as is
     * to the search screen.
     */
    public ArrayList<Template> templates;
    /**
     * Filled by the groups request, so it stays null when the bank can't create free documents.
     * showContent prunes empty groups from this list in place.
     */
    public ArrayList<FreeDocGroup> freeDocs;
    public RecyclerView paymentsView;
    public RecyclerView templatesView;
    public RecyclerView freeDocsView;
    public View freeDocsHeader;
    public View templatesHeader;
    public View templatesButton;
    public ViewState viewState;
    public BottomNavigationLayout bottomNavigation;

    @Nullable
    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.fragment_create, container, false);

        bottomNavigation = content.findViewById(R.id.bottom_navigation);
        // Marks the new document item as current in this screen's own bottom bar.
        bottomNavigation.setSelectedItemId(R.id.menu_new_document);
        InsetUtils.applyBottomInset(bottomNavigation);

        Toolbar toolbar = content.findViewById(R.id.toolbar);
        InsetUtils.applyTopInset(toolbar);

        AppCompatSpinner spinner = toolbar.findViewById(R.id.org_spinner);
        UiUtils.setupClientSpinner(spinner, this, R.id.menu_new_document);

        viewState = new ViewState(content, savedInstanceState, true, R.drawable.empty_access);

        templatesView = content.findViewById(R.id.templates_list);
        templatesHeader = content.findViewById(R.id.templates_group);

        templatesButton = content.findViewById(R.id.templates_all);
        // The list is read when the button is tapped, so templates loaded after view creation are
        // still passed. showContent makes the button visible only when there are more than three
        // templates.
        templatesButton.setOnClickListener(v -> {
            TemplateSearchFragment searchFragment = new TemplateSearchFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("template_key", templates);
            searchFragment.setArguments(args);
            searchFragment.setPageNameExtra("template-search-page", null);
            innerClick(searchFragment);
        });
        freeDocsHeader = content.findViewById(R.id.free_docs_title);
        freeDocsView = content.findViewById(R.id.free_docs_list);
        freeDocsView.setNestedScrollingEnabled(false);
        paymentsView = content.findViewById(R.id.payment_type_list);
        paymentsView.setNestedScrollingEnabled(false);

        // Both requests go through sendRequest, and each listener fills its field and then calls
        // showContent.
        Request request = new GetTemplateListRequest();
        request.listener = new TemplateRequestListener(this);
        sendRequest(request);

        // Without free document rights only the template request is sent, so freeDocs stays null
        // and the free documents header and list end up hidden.
        if (BanksHelper.isCanCreateFreeDoc()) {
            request = new GetFreeDocGroupsRequest();
            request.listener = new FreeDocGroupRequestListener(this);
            sendRequest(request);
        }

        NavigationHelper.openShortcut(this);

        return content;
    }

    /**
     * Accounts delivered by the parent class are ignored, because nothing on this screen is built
     * from them.
     */
    @Override
    public void setAccounts(AccountList accounts) {
        // do nothing
    }

    @Override
    public void showContent(Bundle requestParams) {
        // Не показывать контент, пока не закончились запросы
        if (requestList.isEmpty() || hasFailedRequests()) {
            // This is reached after the last response or after any failure. On a failure, a list
            // whose data never arrived keeps a null field, so its section is hidden.
            viewState.setContentShow();

            // The six payment types are fixed and appear in this order. Tapping one opens
            // TransferFragment for that type.
            paymentsView.setAdapter(new PaymentTypeAdapter(new PaymentType[]{
                    PaymentType.TRANSFER_OWN_INSIDE_BANK,
                    PaymentType.TRANSFER_ORG,
                    PaymentType.TRANSFER_NATURAL_PERSON,
                    PaymentType.HOUSE_AND_UTILITY,
                    PaymentType.BUDGET,
                    PaymentType.BUDGET_TAX
            }, type -> innerClick(TransferFragment.newInstance(type))));


            boolean hasTemplates = templates != null && templates.size() > 0;
            if (hasTemplates) {
                templatesView.setAdapter(new TemplateAdapter(templates, R.layout.item_template_horizontal,
                        template -> innerClick(TransferFragment.newTemplateInstance(template))));
                // The "all templates" button appears only above three templates: 5 templates show
                // it, 3 hide it.
                templatesButton.setVisibility(templates.size() > 3 ? View.VISIBLE : View.GONE);
            }
            // With no templates the adapter is never set and the whole templates group is hidden.
            templatesHeader.setVisibility(hasTemplates ? View.VISIBLE : View.GONE);

            boolean hasFreeDocs = freeDocs != null && freeDocs.size() > 0;
            if (hasFreeDocs) {
                // Groups with no types are removed in place from the received list. hasFreeDocs
                // is updated after this pruning, so visibility follows the remaining groups.
                Iterator<FreeDocGroup> iter = freeDocs.iterator();
                while (iter.hasNext()) {
                    FreeDocGroup item = iter.next();
                    if (item.isEmptyTypes()) {
                        iter.remove();
                    }
                }

                hasFreeDocs = !freeDocs.isEmpty();
                // FreeDocClickListener opens the form directly for a group with one type and shows
                // a type list otherwise.
                freeDocsView.setAdapter(new FreeDocCreateAdapter(freeDocs, new FreeDocClickListener(this)));
            }
            freeDocsHeader.setVisibility(hasFreeDocs ? View.VISIBLE : View.GONE);
            freeDocsView.setVisibility(hasFreeDocs ? View.VISIBLE : View.GONE);

            // The listener is set here, not in onCreateView, so bottom navigation acts only once
            // the content has been shown.
            bottomNavigation.setListener(item -> {
                if (getActivity() != null) {
                    MainActivity activity = ((MainActivity) getActivity());
                    Fragment fragment = NavigationHelper.getFragmentById(item, false, activity.shortcut);
                    if (fragment != null) {
                        activity.onNavigationFragmentSelected(fragment);
                    }
                }
            });
        }

        // This runs on every showContent call, including calls made while requests are still
        // pending.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.onFirstPageLoaded(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Relies on the clicked view's tag being a PaymentType; any other tag fails the cast.
        innerClick(TransferFragment.newInstance((PaymentType) v.getTag()));
    }

    /**
     * Receives the template list. If the fragment has lost its activity, the result is dropped and
     * showContent is not called.
     */
    public static class TemplateRequestListener extends InsteadOfContentRequestListener<NewDocumentFragment> {

        public TemplateRequestListener(NewDocumentFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle b) {
            if (fragment.getActivity() == null) return;
            fragment.templates = b.getParcelableArrayList("json/template/getUserPaymentTemplate");
            fragment.showContent(null);
        }
    }

    public static class FreeDocGroupRequestListener extends InsteadOfContentRequestListener<NewDocumentFragment> {

        public FreeDocGroupRequestListener(NewDocumentFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle b) {
            // Stores the groups and calls showContent whether or not the fragment still has an
            // activity.
            fragment.freeDocs = b.getParcelableArrayList("json/freedocuments/groups/creatableTypes");
            fragment.showContent(null);
        }
    }
}
