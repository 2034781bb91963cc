/*
 * Lists AML score rules in a RecyclerView below two fixed rows: an info row that calls
 * infoClickListener when tapped, and a title row. Layout resource IDs serve as view-type codes, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder agree on each row's kind by its
 * position.
 */
package ru.taltavia.faktura.jur.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.taltavia.faktura.jur.model.ScoreRule
import ru.taltavia.faktura.jur.rostfinance.R

class AmlAdapter(val infoClickListener: () -> Unit) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    var rules: List<ScoreRule>? = null

    /**
     * There are two header rows plus one row per rule. A null list shows nothing, and an empty
     * list shows only the two headers.
     */
    override fun getItemCount() = rules?.size?.plus(2) ?: 0

    override fun getItemViewType(position: Int) = when (position) {
        0 -> R.layout.item_info
        1 -> R.layout.item_white_account_title
        else -> R.layout.item_white_account_description
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_white_account_title -> {
                val view = inflater.inflate(R.layout.item_white_account_title, parent, false)
                TitleHolder(view)
            }
            R.layout.item_white_account_description -> {
                val view = inflater.inflate(R.layout.item_white_account_description, parent, false)
                AmlItemHolder(view)
            }
            R.layout.item_info -> {
                val view = inflater.inflate(R.layout.item_info, parent, false)
                HelpInfoHolder(view, infoClickListener)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_white_account_description, parent, false)
                AmlItemHolder(view)
            }
        }
    }

    /**
     * Only rule rows are bound here, because the header rows are filled when they are created.
     * Rule rows are offset by the two headers, so with three rules, position 4 shows rules[2].
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_white_account_description -> {
                (holder as AmlItemHolder).setAml(rules!![position - 2])
            }
        }
    }

    class HelpInfoHolder(itemView: View, infoClickListener: () -> Unit) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        /**
         * The info row's text and click handler never change, so they are set once at creation.
         */
        init {
            itemView.findViewById<TextView>(R.id.title).setText(R.string.how_it_works)
            itemView.setOnClickListener { infoClickListener() }
        }
    }
}
