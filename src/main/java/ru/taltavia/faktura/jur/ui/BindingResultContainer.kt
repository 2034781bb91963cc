package ru.taltavia.faktura.jur.ui

import android.view.View
import android.view.ViewGroup

/**
 * What a UI strategy's bindView gives back: the root view and the scrolling content.
 */
class BindingResultContainer {
    @JvmField
    var root: View

    @JvmField
    var content: ViewGroup

    constructor(root: View, content: ViewGroup) {
        this.root = root
        this.content = content
    }
}
