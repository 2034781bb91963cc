@file:JvmName("AdapterLists")

package ru.taltavia.faktura.jur.model

/**
 * Lists shown under group headers keep a null in the header's slot: a header goes before each
 * element whose date (AdapterElementWithDate) or title (AdapterTitledElement) differs from the
 * element before it. [last] is the element that precedes [items] (the end of the page before).
 */
fun <T> addAll(prev: ArrayList<T>?, items: List<T>?, last: T?): ArrayList<T> {
    val result = prev ?: ArrayList()
    var previous = last
    items?.forEach { item ->
        if (previous == null || groupOf(item) != groupOf(previous)) {
            @Suppress("UNCHECKED_CAST")
            result.add(null as T)
        }
        result.add(item)
        previous = item
    }
    return result
}

private fun groupOf(item: Any?): Any? = when (item) {
    is AdapterElementWithDate -> item.date
    is AdapterTitledElement -> item.title
    else -> null
}

/**
 * Whether the slot holds an element rather than a header.
 */
fun List<*>.isElement(position: Int): Boolean = this[position] != null

/**
 * The date of a header's group: that of the element after it.
 */
fun List<AdapterElementWithDate?>.getDate(position: Int): String? = this[position + 1]?.date
