/*
 * Holds the title TextView, found by R.id.title, for a title row in a RecyclerView.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.rostfinance.R;

public class TitleHolder extends RecyclerView.ViewHolder {

    public final TextView title;

    public TitleHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }
}
