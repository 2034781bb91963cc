package ru.taltavia.faktura.jur.ui

import android.view.View
import android.view.ViewGroup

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
