/*
 * Shows document groups to pick from when creating a free-form document. Every row gets the same
 * group icon and the group's name, and a row click passes the group to
 * ClickListener.onGroupClicked. Rows are inflated from the parent's context, so no fragment is
 * needed.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.rostfinance.R;

public class FreeDocCreateAdapter extends RecyclerView.Adapter {

	public ArrayList<FreeDocGroup> groups;
	public ClickListener listener;

	public FreeDocCreateAdapter(ArrayList<FreeDocGroup> groups, ClickListener listener) {
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ItemHolder itemHolder = (ItemHolder) holder;
		FreeDocGroup group = groups.get(position);
		itemHolder.iconView.setImageResource(R.drawable.ic_free_doc_group_small);
		itemHolder.textView.setText(group.getName());
		// The text view also carries the group id as its tag.
		itemHolder.textView.setTag(group.getId());
		// A new listener replaces the holder's previous one on every bind and looks the group up
		// by the position it was bound at.
		itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onGroupClicked(groups.get(position));
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_square_icon_text, parent, false));
	}

	public interface ClickListener {
		void onGroupClicked(FreeDocGroup group);
	}

	public static class ItemHolder extends RecyclerView.ViewHolder {
		public ImageView iconView;
		public TextView textView;

		public ItemHolder(View itemView) {
			super(itemView);
			this.iconView = itemView.findViewById(R.id.icon);
			this.textView = itemView.findViewById(R.id.text);
		}
	}

}
