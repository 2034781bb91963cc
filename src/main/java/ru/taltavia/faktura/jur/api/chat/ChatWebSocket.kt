/*
 * Helpers for several chat-side tasks: building and intercepting coroutine continuations, filling
 * an editor's hint from an enclosing view, and padding an AnimatorSet so it lasts as long as its
 * longest child. It also holds integer status predicates. All members are static and share no
 * state. The status checks agree with each other: the statuses that isPendingStatus accepts (4, 5
 * and 6) are the ones isForbiddenTransition locks in place.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package ru.taltavia.faktura.jur.api.chat

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.WithHint

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.math.max

import kotlinx.coroutines.internal.Symbol

object ChatWebSocket {
    @JvmField
    val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

    @JvmStatic
    fun <R, T> createCoroutineUnintercepted(block: Function2<R, Continuation<T>, Any?>, receiver: R, completion: Continuation<T>): Continuation<Unit> {
        val continuation: Continuation<Unit>
        // A compiled suspend lambda already knows how to build a fresh continuation bound to
        // receiver and completion, so it is reused. Any other function type gets a hand-made
        // two-step state machine instead. The restricted variant is chosen when the context is
        // empty, so no interceptor can be attached.
        if (block is BaseContinuationImpl) {
            continuation = block.create(receiver, completion)
        } else {
            val context = completion.context
            continuation = (if (context === EmptyCoroutineContext) {
                object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
                    private var label = 0

                    /**
                     * The first resume runs block with this object as its continuation. If block
                     * suspends, the later resume arrives with label 1 and only unwraps the result.
                     * getOrThrow rethrows a failed result in either step, and a third resume is an
                     * error.
                     */
                    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            block.invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
                }
            } else {
                object : ContinuationImpl(completion as Continuation<Any?>, context) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            block.invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
                }
            }) as Continuation<Unit>
        }
        return continuation
    }

    /**
     * Only ContinuationImpl carries a context interceptor to ask; any other continuation is
     * returned unchanged.
     */
    @JvmStatic
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> =
        ((continuation as? ContinuationImpl)?.intercepted() ?: continuation) as Continuation<T>

    @JvmStatic
    fun onCreateInputConnection (inputConnection: InputConnection?, editorInfo: EditorInfo, view: View): InputConnection? {
        // Existing hint text is never overwritten, and nothing happens when no connection was
        // created.
        if (inputConnection != null && editorInfo.hintText == null) {
            var parent = view.parent
            // The walk stops at the first parent that is not a View, such as the window root. The
            // nearest WithHint ancestor wins.
            while (parent is View) {
                if (parent is WithHint) {
                    editorInfo.hintText = parent.hint
                    return inputConnection
                }

                parent = parent.parent
            }
        }

        return inputConnection
    }

    @JvmStatic
    fun AnimatorSet.playTogether(animators: MutableList<Animator>) {
        val iterator = animators.iterator()
        // The result is the longest end time among children. For example, (delay 100, duration
        // 300) and (delay 0, duration 250) give 400.
        var lod: Long = 0

        while (iterator.hasNext()) {
            val animator = iterator.next() as Animator
             lod = max(lod, animator.startDelay + animator.duration)
        }

        // A 0-to-0 animator changes no value and only spans the set's full length. It is inserted
        // at index 0 of the caller's own list, which stays mutated after the call.
        val dummy = ValueAnimator.ofInt(0, 0)
        dummy.duration = lod
        animators.add(0, dummy)
        // This resolves to the member AnimatorSet.playTogether(Collection), not to this extension,
        // so there is no recursion.
        this.playTogether(animators as Collection<out Animator>)
    }

    @JvmStatic
    fun isTerminalStatus(status: Int) = status == 3 || status == 2 || status == 7

    @JvmStatic
    fun isForbiddenTransition(from: Int, to: Int): Boolean {
        // Status 5 can only stay 5, status 4 only 4, and status 6 may stay or move to 5. From 3
        // the moves to 2, 7, 1 and 8 are barred, and from 2 the moves to 1 and 8. Any other
        // starting status, for example 1 or 7, never forbids a move.
        if (from == 5 && to != 5) return true
        if (from == 6 && to != 6 && to != 5) return true
        if (from == 4 && to != 4) return true
        if (from == 3 && (to == 2 || to == 7 || to == 1 || to == 8)) return true
        return from == 2 && (to == 1 || to == 8)
    }

    @JvmStatic
    fun isPendingStatus(status: Int) = status == 5 || status == 6 || status == 4
}
