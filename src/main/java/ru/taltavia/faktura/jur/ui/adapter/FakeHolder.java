/*
 * Plain view holder with no bound fields, used for the loading row.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FakeHolder extends RecyclerView.ViewHolder {
	public FakeHolder(View v) {
		super(v);
	}
}
