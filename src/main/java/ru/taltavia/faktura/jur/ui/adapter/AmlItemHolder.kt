/*
 * Holds one AML rule row: it looks up the status, title and description views once, and setAml
 * passes them with the row view to the ScoreRule to fill.
 */
package ru.taltavia.faktura.jur.ui.adapter

import android.view.View
import android.widget.TextView

import ru.taltavia.faktura.jur.model.ScoreRule
import ru.taltavia.faktura.jur.rostfinance.R

class AmlItemHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    val status: TextView = itemView.findViewById(R.id.status)
    val title: TextView = itemView.findViewById(R.id.title)
    val description: TextView = itemView.findViewById(R.id.description)

    fun setAml(rule: ScoreRule) {
        rule.setAml(status, title, description, itemView)
    }
}
