/*
 * Click handler that opens the template search screen. It reads the held NewDocumentFragment's
 * templates at click time rather than at construction, so a list that loaded later is still
 * passed. The list goes to the new fragment under "template_key", and the screen opens through the
 * host's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Template;

public final class NewDocumentFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final NewDocumentFragment fragment;

    public NewDocumentFragment$$ExternalSyntheticLambda0(NewDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<Template> templates = fragment.templates;
        Bundle args = new Bundle();
        TemplateSearchFragment searchFragment = new TemplateSearchFragment();
        args.putParcelableArrayList("template_key", templates);
        searchFragment.setArguments(args);
        searchFragment.setPageNameExtra("template-search-page", null);
        fragment.innerClick(searchFragment);
    }
}
