@file:JvmName("AdapterListUtils")

package ru.taltavia.faktura.jur.ui.adapter

import ru.taltavia.faktura.jur.model.AdapterElementWithDate
import ru.taltavia.faktura.jur.model.AdapterTitledElement

/*
 * Grouped lists for adapters: a null slot stands before every element whose group (the date of an
 * AdapterElementWithDate, the title of an AdapterTitledElement) differs from the element before
 * it, and is shown as that group's header row.
 */

private fun groupOf(item: Any?): Any? = when (item) {
    is AdapterElementWithDate -> item.date
    is AdapterTitledElement -> item.title
    else -> null
}

/**
 * Adds [items] with their header slots to [prev], or, when [prev] is null, inserts the header
 * slots into [items] itself. [last] is the element the list continues from (the last element of
 * an earlier page): its group gets no second header.
 */
@Suppress("UNCHECKED_CAST")
fun <T> addAll(prev: MutableList<T>?, items: MutableList<T>?, last: T?): ArrayList<T> {
    val source = ArrayList<T>(items ?: emptyList())
    val result: MutableList<T> = prev ?: items ?: ArrayList()
    if (prev == null) result.clear()
    var previous: Any? = if (prev != null && prev.isNotEmpty()) prev[prev.size - 1] else last
    for (item in source) {
        if (item == null) continue
        if (previous == null || groupOf(previous) != groupOf(item)) {
            result.add(null as T)
        }
        result.add(item)
        previous = item
    }
    return result as? ArrayList<T> ?: ArrayList(result)
}

/** True when [position] holds an element rather than a header slot. */
fun List<*>?.isElement(position: Int): Boolean =
    this != null && position >= 0 && position < size && this[position] != null

/** The date of the group whose header stands at [position]: that of the element after it. */
fun getDate(list: List<*>?, position: Int): String? =
    (list?.getOrNull(position + 1) as? AdapterElementWithDate)?.date
