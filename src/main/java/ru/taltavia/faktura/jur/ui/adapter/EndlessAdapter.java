/*
 * Base for paged lists that add one loading row after the real items. Positions past the end of
 * the data list report FAKE_ITEM. getItemCount adds that extra position only while needProgress is
 * set and the list is non-empty, so an empty list shows no spinner. The default onCreateViewHolder
 * inflates the small progress view into a FakeHolder.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;

public abstract class EndlessAdapter<T> extends RecyclerView.Adapter {
	public LayoutInflater inflater;
	public List<T> dataList;
	public boolean needProgress;

	public static final int FAKE_ITEM = 70;
	public static final int REAL_ITEM = 71;

	public EndlessAdapter(Context context) {
		// A null context leaves inflater null and needProgress false, and getItemCount then
		// reports zero.
		if (context == null) {
			return;
		}
		inflater = LayoutInflater.from(context);
		needProgress = true;
	}

	@Override
	public int getItemViewType(int position) {
		int sz = dataList == null ? 0 : dataList.size();
		// With 5 items and needProgress true, the count is 6 and position 5 is FAKE_ITEM.
		return (position >= sz) ? FAKE_ITEM : REAL_ITEM;
	}

	@Override
	public int getItemCount() {
		if (inflater == null) {
			return 0;
		}
		int listCount = dataList == null ? 0 : dataList.size();
		int count = listCount;
		if (needProgress && listCount > 0) {
			++count;
		}
		return count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.view_state_progress_small, parent, false);
		v.setVisibility(View.VISIBLE);
		return new FakeHolder(v);
	}

	public boolean isEmptyDataList() {
		return dataList == null || dataList.isEmpty();
	}

}
