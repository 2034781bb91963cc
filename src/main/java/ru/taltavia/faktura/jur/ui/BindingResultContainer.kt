package ru.taltavia.faktura.jur.ui

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.RequestDeduplicator

/**
 * then() assumes root is a RequestDeduplicator and content a String, as only the second
 * constructor sets them; otherwise the cast fails.
 */
class BindingResultContainer : Continuation<Any, Any> {
    @JvmField
    var root: Any

    @JvmField
    var content: Any

    constructor(root: View, content: ViewGroup) {
        this.root = root
        this.content = content
    }

    constructor(root: RequestDeduplicator, content: String) {
        this.root = root
        this.content = content
    }

    override fun then(task: Task<Any>): Any? {
        val dedup = root as RequestDeduplicator?
        synchronized(dedup!!) { dedup.getTokenRequests.remove(content as String) }
        // Hands the task on unchanged, so the chain sees the same result.
        return task
    }
}
