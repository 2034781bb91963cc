/*
 * Shows a list of InnCheckReport entries as rows, each with a colour icon and a hint text. A null
 * list is treated as empty. Each row binds its text and icon from the entry at its position.
 */
package ru.taltavia.faktura.jur.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.jur.model.InnCheckReport
import ru.taltavia.faktura.jur.rostfinance.R

class InnReportAdapterKt(private val report: List<InnCheckReport>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null report list counts as zero rows, so RecyclerView never asks to bind a position.
     */
    override fun getItemCount(): Int = report?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val innHolder = holder as InnReportHolder
        // Guards the indexing below: with a null or empty list there is no entry to show.
        if (report.isNullOrEmpty()) return
        val item = report[position]

        innHolder.hintView.text = item.hint

        val icon = item.getColorIcon()
        val iconView = innHolder.iconView
        iconView.setImageResource(icon)
        // Keeps the drawable resource id on the view as its tag, so the shown icon can be read
        // back from the view.
        iconView.tag = icon
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        InnReportHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_inn_report, parent, false))

    class InnReportHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val hintView: TextView = view.findViewById(R.id.hint)
    }

}
