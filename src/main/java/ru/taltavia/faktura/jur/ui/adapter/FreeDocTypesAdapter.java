/*
 * Lists free-document types by name and opens a form for the type that is tapped. Binding stores
 * the FreeDocType on the row under R.id.tag_position. onClick reads it back and asks the owning
 * FreeDocTypesFragment, which must be the listener, to show a FreeDocFormFragment through
 * innerClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocTypesFragment;

public class FreeDocTypesAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener {
    public ArrayList<FreeDocType> types;
    public LayoutInflater inflater;

    public ClickListener listener;

    public interface ClickListener {
    }

    public FreeDocTypesAdapter(ClickListener listener,
                               ArrayList<FreeDocType> types) {
        this.types = types;
        this.listener = listener;
        // The listener must be a Fragment and needs a context at construction time, because the
        // inflater is only created here and onCreateViewHolder uses it.
        final Fragment fragment = (Fragment) listener;
        if (fragment.getContext() != null) {
            inflater = LayoutInflater.from(fragment.getContext());
        }
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeDocTypeHolder typeHolder = (FreeDocTypeHolder) holder;
        FreeDocType type = types.get(position);
        typeHolder.itemView.setTag(R.id.tag_position, type);
        typeHolder.nameView.setText(type.getName());
    }

    @Override
    public void onClick(View view) {
        FreeDocType type = (FreeDocType) view.getTag(R.id.tag_position);
        FreeDocTypesFragment fragment = (FreeDocTypesFragment) listener;
        // A non-null previous document id makes the form an answer to that document; otherwise a
        // new document of this type is started. Both paths pass the type id and name.
        Long prevDocId = fragment.getPrevDocId();
        if (prevDocId != null) {
            fragment.innerClick(FreeDocFormFragment.newAnswerInstance(type.getId(), prevDocId, type.getName()));
        } else {
            fragment.innerClick(FreeDocFormFragment.newInstance(type.getId(), type.getName()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FreeDocTypeHolder(
                inflater.inflate(R.layout.item_free_doc_type, parent, false), this);
    }

    public static class FreeDocTypeHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public FreeDocTypeHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            // All rows share the adapter as their click listener and are told apart by the type
            // stored in their tag.
            itemView.setOnClickListener(listener);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
