/*
 * Shows the free-document types passed in through newInstance as a list with dividers and 12dp top
 * padding. A click on a type goes to this fragment through FreeDocTypesAdapter.ClickListener. The
 * toolbar title shows whether a new document is being created or an answer is being written, based
 * on whether the arguments carry a previous document id.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocTypesAdapter;
import ru.taltavia.faktura.jur.ui.inner.DividerItemTypeDecoration;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class FreeDocTypesFragment extends BaseFragment implements FreeDocTypesAdapter.ClickListener {
	public ArrayList<FreeDocType> types;

	public static FreeDocTypesFragment newInstance(ArrayList<FreeDocType> groups) {
		FreeDocTypesFragment fragment = new FreeDocTypesFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("json/freedocuments/groups/creatableTypes", groups);
		fragment.setArguments(args);
		fragment.setPageNameExtra("freedoc-create-types-page", null);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);

		types = getArguments() != null
				? getArguments().getParcelableArrayList("json/freedocuments/groups/creatableTypes")
				: null;

		Toolbar toolbar = (Toolbar)v.findViewById(R.id.toolbar);
		// A previous document id means the user is answering that document, so the title switches
		// from the new-document title to the answer title.
		toolbar.setTitle(getPrevDocId() == null ? R.string.free_doc_new_title : R.string.free_doc_answer);
		toolbar.setNavigationOnClickListener(view -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});

		RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);

		v.setBackgroundResource(R.color.fr_light_accent_bg);
		recyclerView.setBackground(null);
		recyclerView.setPadding(0, Metrics.dpToPx(12), 0, 0);
		// With clipping off, rows scroll through the 12dp top padding instead of being cut at its
		// edge.
		recyclerView.setClipToPadding(false);
		DividerItemTypeDecoration divider =
				(DividerItemTypeDecoration)UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_left_16);
		// Leaves the last row without a divider line under it.
		divider.skipLastItem = true;
		recyclerView.addItemDecoration(divider);

		FreeDocTypesAdapter adapter = new FreeDocTypesAdapter(this, types);
		recyclerView.setAdapter(adapter);

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(recyclerView);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same key that newInstance uses for the arguments.
		if (types != null) {
			outState.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types);
		}
	}

	public final Long getPrevDocId() {
		// Returns null when there are no arguments or no prev_doc_key; otherwise returns the
		// stored value boxed, so 0 stays distinct from absent.
		return getArguments() != null && getArguments().containsKey("prev_doc_key")
			   ? getArguments().getLong("prev_doc_key") : null;
	}
}
