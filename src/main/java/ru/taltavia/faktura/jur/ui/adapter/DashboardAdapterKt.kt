/*
 * Shows dashboard events in a RecyclerView and turns taps on them into navigation inside the
 * dashboard fragment. setDashboardInfo replaces the list and redraws it. getItemViewType gives
 * each position a numeric code, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it. Clickable holders store their DashboardEvent under the
 * R.id.tag_position tag and send clicks to onClick, which reads the tag back and opens a screen
 * chosen by the event type.
 */
package ru.taltavia.faktura.jur.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.taltavia.faktura.jur.model.AdapterTitledElement
import ru.taltavia.faktura.jur.model.DashboardEvent
import ru.taltavia.faktura.jur.model.DashboardInfo
import ru.taltavia.faktura.jur.model.EventType
import ru.taltavia.faktura.jur.model.Filter
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.fragment.CalendarBookerFragment
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment
import ru.taltavia.faktura.jur.ui.fragment.FreeDocListFragment
import ru.taltavia.faktura.jur.ui.fragment.InnCheckFragmentKt
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment

class DashboardAdapterKt(val listener: Listener) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(), View.OnClickListener {

    var events: List<DashboardEvent>? = null

    /**
     * Positions where isElement is false become title rows (1019). Other positions use the event
     * type: 1018 for BOOKER_CALENDAR, 1016 for INN_CHECK and 1017 for any other type. The null
     * case returns 0, but getItemCount is 0 then.
     */
    override fun getItemViewType(position: Int): Int {
        val events = events ?: return 0
        return if (events.isElement(position)) {
            when (events[position].type) {
                EventType.BOOKER_CALENDAR -> 1018
                EventType.INN_CHECK -> 1016
                else -> 1017
            }
        } else {
            1019
        }
    }

    override fun getItemCount(): Int {
        return events?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1017 -> {
                val view = inflater.inflate(R.layout.item_dashboard, parent, false)
                DashboardEventHolder(view, this)
            }
            1018 -> {
                val view = inflater.inflate(R.layout.item_calendar_booker_events, parent, false)
                BookerCalendarEventHolder(view, this)
            }
            1019 -> {
                val view = inflater.inflate(R.layout.item_dashboard_title, parent, false)
                TitleHolder(view)
            }
            1016 -> {
                val view = inflater.inflate(R.layout.item_dashboard_service, parent, false)
                DashboardServiceHolder(view, this)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_dashboard_title, parent, false)
                TitleHolder(view)
            }
        }
    }

    /**
     * Each case casts the holder to the type that onCreateViewHolder built for the same code. A
     * title row reads position + 1, so it needs an element after it.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1017 -> (holder as DashboardEventHolder).set(events!![position])
            1018 -> (holder as BookerCalendarEventHolder).set(events!![position])
            // a title row shows the title of the element that follows it
            1019 -> (holder as TitleHolder).title.setText((events!![position + 1] as AdapterTitledElement).title)
            1016 -> (holder as DashboardServiceHolder).set(events!![position])
        }
    }

    /**
     * A view without the tag is ignored, and so is a click while the fragment has no activity.
     * Event types not matched below do nothing.
     */
    override fun onClick(v: View) {
        val item = v.getTag(R.id.tag_position) as DashboardEvent? ?: return
        val dashboardFragment = listener as DashboardFragment
        val activity = dashboardFragment.activity as MainActivity? ?: return
        if (EventType.PAYMENT_TO_SIGN == item.type) {
            dashboardFragment.innerClick(PaymentsFragment.newInstance(item.type, Filter.State.TO_SIGN))
        } else if (EventType.PAYMENT_RETURNED == item.type) {
            dashboardFragment.innerClick(PaymentsFragment.newInstance(item.type, Filter.State.RETURNED))
            // For returned payments, a tip is also shown, but only when the event has a non-empty
            // count.
            if (!item.count.isNullOrEmpty()) dashboardFragment.showTips(item.type)
        } else if (EventType.BOOKER_CALENDAR == item.type) {
            dashboardFragment.innerClick(CalendarBookerFragment().apply {
                setPageNameExtra("accountant-calendar-page", null)
            })
        } else if (EventType.URGENT_DOCUMENTS == item.type) {
            dashboardFragment.innerClick(FreeDocListFragment.newInstance(item.type))
        } else if (EventType.RETURNED_DOCUMENTS == item.type) {
            dashboardFragment.innerClick(FreeDocListFragment.newInstance(item.type))
            if (!item.count.isNullOrEmpty()) dashboardFragment.showTips(item.type)
        } else if (EventType.INN_CHECK == item.type) {
            dashboardFragment.innerClick(InnCheckFragmentKt().apply {
                setPageNameExtra("contractors-check-page", null)
            })
        }
    }

    fun setDashboardInfo(dashboardInfo: DashboardInfo) {
        // The events are copied into a new ArrayList before addAll, and null is passed when there
        // are none. notifyDataSetChanged rebinds every row because the whole list is replaced.
        events = addAll(null, dashboardInfo.events?.let { ArrayList(it) }, null)
        notifyDataSetChanged()
    }

    class DashboardEventHolder(view: View, listener: View.OnClickListener) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        var text: TextView = view.findViewById(R.id.text)
        var count: TextView = view.findViewById(R.id.count)

        init {
            itemView.setOnClickListener(listener)
        }

        fun set(event: DashboardEvent) {
            count.setBackgroundResource(event.type.bg)
            count.text = event.count
            // A null or empty count hides the badge instead of showing a blank one.
            count.visibility = if (TextUtils.isEmpty(event.count)) View.GONE else View.VISIBLE
            text.setText(event.type.text)
            // onClick reads back the event stored here. Rebinding a recycled row overwrites it.
            itemView.setTag(R.id.tag_position, event)
        }
    }

    class BookerCalendarEventHolder constructor(view: View, listener: View.OnClickListener) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        val countView: TextView = view.findViewById(R.id.count)

        init {
            itemView.setOnClickListener(listener)
        }

        fun set(bookerCalendarEvent: DashboardEvent) {
            val count = bookerCalendarEvent.countInt
            // countInt both picks the plural form and fills the format argument, so a count of 5
            // selects the form for 5 and shows 5.
            countView.text = countView.resources.getQuantityString(R.plurals.events_count, count, count)
            itemView.setTag(R.id.tag_position, bookerCalendarEvent)
        }
    }

    /**
     * serviceName defaults to the R.id.dashboard_service view, and the adapter relies on that
     * default.
     */
    class DashboardServiceHolder(
        view: View,
        listener: View.OnClickListener,
        val serviceName: TextView = view.findViewById(R.id.dashboard_service)
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener(listener)
        }

        fun set(event: DashboardEvent) {
            serviceName.setText(event.type.title)
            serviceName.setCompoundDrawablesWithIntrinsicBounds(event.type.eventImage, 0, 0, 0)
            itemView.setTag(R.id.tag_position, event)
        }
    }

    interface Listener
}
