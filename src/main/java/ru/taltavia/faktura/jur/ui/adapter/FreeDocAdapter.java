/*
 * Lists free-form documents, with each row showing number and date, name, status, and attachment
 * or message markers. Each row keeps its FreeDoc as a tag under tag_position; a row click reads it
 * back and passes it to ClickListener.onFreeDocClick. The listener must also be a Fragment, whose
 * context builds the inflater.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;

@SuppressWarnings("ALL")
public class FreeDocAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	public ArrayList<FreeDoc> list;
	public LayoutInflater inflater;
	public FreeDocAdapter.ClickListener listener;

	public FreeDocAdapter(ClickListener listener, ArrayList<FreeDoc> list) {
		this.list = list;
		this.listener = listener;
		// Any listener that is not a Fragment fails here with ClassCastException.
		Fragment fragment = (Fragment) listener;
		if (fragment.getContext() != null) {
			inflater = LayoutInflater.from(fragment.getContext());
		}
	}

	public interface ClickListener {
		void onFreeDocClick(FreeDoc freeDoc);
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FreeDocHolder freeDocHolder = (FreeDocHolder) holder;

		FreeDoc freeDoc = list.get(position);
		Context context = freeDocHolder.itemView.getContext();
		// The tag holds the FreeDoc itself, not a position, and onClick reads it back.
		freeDocHolder.itemView.setTag(R.id.tag_position, freeDoc);
		freeDocHolder.numberView.setText(context.getString(R.string.payment_from_date, freeDoc.getNumber(), freeDoc.getDate()));
		freeDocHolder.nameView.setText(freeDoc.getName());
		// Unviewed documents get a red dot left of the name and bold text; viewed ones clear both,
		// which recycled rows need.
		int resId = freeDoc.isViewed() ? 0 : R.drawable.red_circle_indicator;
		freeDocHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		// Typeface.create with the current typeface keeps its family and changes only the style.
		freeDocHolder.nameView.setTypeface(Typeface.create(freeDocHolder.nameView.getTypeface(), freeDoc.isViewed() ? Typeface.NORMAL : Typeface.BOLD));
		resId = freeDoc.isUrgent() ? R.drawable.ic_warning_info : 0;
		freeDocHolder.numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

		State state = freeDoc.getState();
		freeDocHolder.stateView.setText(state != null ? state.getNameAndDate() : "");
		// Without a state the text is empty and the unknown-status icon is shown; otherwise the
		// icon comes from the state's code.
		freeDocHolder.stateIcon.setImageResource(state != null ? state.getCode().getIcon() : R.drawable.ic_status_unknown);

		freeDocHolder.attachIcon.setVisibility(freeDoc.isHasAttachments() ? View.VISIBLE : View.GONE);
		// Answered documents take precedence over a source document, so at most one of the two
		// icons shows.
		if (freeDoc.isHasAnsweredDocuments()) {
			freeDocHolder.msgIcon.setImageResource(R.drawable.ic_answered_doc);
			freeDocHolder.msgIcon.setVisibility(View.VISIBLE);
		} else if (freeDoc.isHasSourceDocument()) {
			freeDocHolder.msgIcon.setImageResource(R.drawable.ic_source_doc);
			freeDocHolder.msgIcon.setVisibility(View.VISIBLE);
		} else {
			freeDocHolder.msgIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener sits on the whole row, so v is the item view carrying the tag.
		FreeDoc freeDoc = (FreeDoc) v.getTag(R.id.tag_position);
		listener.onFreeDocClick(freeDoc);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflateView = inflater.inflate(R.layout.item_free_doc, parent, false);
		return new FreeDocHolder(inflateView, this);
	}

	public static class FreeDocHolder extends RecyclerView.ViewHolder {
		public TextView numberView;
		public TextView nameView;
		public TextView stateView;
		public ImageView stateIcon;
		public ImageView attachIcon;
		public ImageView msgIcon;

		public FreeDocHolder(@NonNull View itemView, View.OnClickListener listener) {
			super(itemView);
			itemView.setOnClickListener(listener);
			this.numberView = itemView.findViewById(R.id.number);
			this.nameView = itemView.findViewById(R.id.name);
			this.stateView = itemView.findViewById(R.id.state_text);
			this.stateIcon = itemView.findViewById(R.id.state_icon);
			this.attachIcon = itemView.findViewById(R.id.attachment_icon);
			this.msgIcon = itemView.findViewById(R.id.message_icon);
		}
	}

}
