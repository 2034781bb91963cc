/*
 * Searches a list of templates passed in the arguments and opens the chosen one in a transfer
 * screen. onCreateView splits each template name into lowercase words once, keeping templatesWords
 * index-aligned with templatesList. It then shows the full list and opens the search field. Every
 * query change runs filter, which rebuilds the adapter through setData with the matching
 * templates, or shows the empty state when none match. Collapsing the search field navigates back.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.TemplateAdapter;
import ru.taltavia.faktura.jur.ui.inner.DividerItemTypeDecoration;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class TemplateSearchFragment extends DataDroidFragment
        implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    public RecyclerView recyclerView;
    public ViewState viewState;

    /**
     * templatesWords.get(i) holds the words of templatesList.get(i). filter relies on this
     * alignment to map a word list back to its template.
     */
    public ArrayList<Template> templatesList = new ArrayList<>();
    public ArrayList<ArrayList<String>> templatesWords = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.template_search_list, container, false);

        viewState = new ViewState(v, savedInstanceState, false, R.drawable.empty_search);
        recyclerView = (RecyclerView) viewState.content;

        DividerItemTypeDecoration itemDecoration =
                (DividerItemTypeDecoration) UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_left_80);
        itemDecoration.skipLastItem = true;
        recyclerView.addItemDecoration(itemDecoration);

        // Without arguments the list is empty. A Bundle lacking the key yields null, which setData
        // shows as the empty state.
        templatesList = getArguments() != null ? getArguments().getParcelableArrayList("template_key") : new ArrayList<>();
        ArrayList<ArrayList<String>> templatesWordsTemp = new ArrayList<>();
        if (templatesList != null)
            for (Template template : templatesList) {
                // Names are lowercased and split on single spaces, the same way filter splits the
                // query.
                ArrayList<String> templateWords = new ArrayList<>(Arrays.asList(template.getName().toLowerCase().split(" ")));
                templatesWordsTemp.add(templateWords);
            }
        templatesWords = templatesWordsTemp;

        this.setData(templatesList);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(item -> {

            return false;
        });

        toolbar.setNavigationOnClickListener(v3 -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(recyclerView);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(this);
        // The search field opens expanded straight away, and clearFocus keeps it from taking input
        // focus at start. The expand listener is attached only after this.
        menuItem.expandActionView();
        searchView.clearFocus();

        menuItem.setOnActionExpandListener(this);

        return v;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return true;
    }

    /**
     * Returning false leaves SearchView's default submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);

        return false;
    }

    /**
     * A new adapter is built on every call rather than updating the old one. A null or empty list
     * shows the no_objects empty state. Tapping a template passes a TransferFragment for it to
     * innerClick.
     */
    public final void setData(ArrayList<Template> data) {
        if (data != null && data.size() > 0) {
            recyclerView.setAdapter(
                    new TemplateAdapter(
                            data,
                            R.layout.item_template,
                            template -> this.innerClick(TransferFragment.newTemplateInstance(template)))
            );
            viewState.setContentShow();
        } else {
            viewState.setEmptyShow(R.string.no_objects);
        }
    }

    /**
     * A template matches when the number of its name words that start with some query word reaches
     * the number of query words. For example, the query "tax pay" against "payment of taxes":
     * payment starts with pay (1), of matches nothing, and taxes starts with tax (2 = 2), so the
     * template is added. The inner break counts each template word at most once, but one query
     * word can be counted for several template words. counter tracks the index into templatesList.
     */
    public final void filter(String str) {
        ArrayList<Template> filteredList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            this.setData(templatesList);
        } else {
            List<String> searchQueryWords = Arrays.asList(str.toLowerCase().split(" "));
            int wordsCount = searchQueryWords.size();
            int counter = 0;
            int wordsMatchesCount = 0;
            for (ArrayList<String> templateWords : templatesWords) {
                for (String templateWord : templateWords) {
                    for (String queriesWord : searchQueryWords) {
                        if (templateWord.startsWith(queriesWord)) {
                            wordsMatchesCount++;
                            break;
                        }
                    }
                    // Checked after each template word, so the template is added as soon as the
                    // count is reached and its remaining words are skipped.
                    if (wordsMatchesCount == wordsCount) {
                        filteredList.add(templatesList.get(counter));
                        break;
                    }
                }
                wordsMatchesCount = 0;
                counter++;
            }
            this.setData(filteredList);
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }
}
