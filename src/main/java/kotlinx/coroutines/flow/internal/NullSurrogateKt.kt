/*
 * Collapses immediately repeated runs of stack frames, and also acts as a no-op view animation
 * listener and a Gson object constructor that yields a new ArrayList. Trimming walks the frames
 * once and maps each frame to its latest index. When a frame recurs, the code checks whether the
 * run since its last occurrence repeats right away, and then keeps or drops that run as a whole.
 */
package kotlinx.coroutines.flow.internal

import android.view.View
import androidx.core.view.ViewPropertyAnimatorListener
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy
import kotlinx.coroutines.internal.Symbol

class NullSurrogateKt() : ViewPropertyAnimatorListener, ObjectConstructor<Any>, StackTraceTrimmingStrategy {

    constructor(value: Int) : this()

    constructor(constructorConstructor: ConstructorConstructor) : this()

    companion object {
        @JvmField
        val NULL = Symbol("NULL")
    }

    override fun construct(): Any {
        return ArrayList<Any?>()
    }

    /**
     * Example: A B followed by eleven more copies of A B keeps the first pair plus nine copies and
     * drops two. This is because repeatCount is 1 after the unrepeated frames and each kept copy
     * raises it until it reaches 10.
     */
    override fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        val map = HashMap<StackTraceElement, Int>()
        val buffer = arrayOfNulls<StackTraceElement>(elements.size)
        var size = 0
        var repeatCount = 1
        var i = 0
        while (i < elements.size) {
            val element = elements[i]
            val previousIndex = map[element]
            var length = 0
            var repeats = false
            if (previousIndex != null) {
                // the run since the last occurrence repeats if the same elements follow again
                length = i - previousIndex
                // Bounds the comparison so that a run near the end which cannot repeat in full is
                // handled as a single new frame.
                if (i + length <= elements.size) {
                    repeats = true
                    for (k in 0 until length) {
                        if (elements[previousIndex + k] != elements[i + k]) {
                            repeats = false
                            break
                        }
                    }
                }
            }
            val next: Int
            if (repeats) {
                // a repeated run is copied only while fewer than 10 copies were kept
                if (repeatCount < 10) {
                    System.arraycopy(elements, i, buffer, size, length)
                    size += length
                    repeatCount++
                }
                // Skips the whole run whether or not it was copied, so only the run's first frame
                // gets its map index updated below.
                next = length - 1 + i
            } else {
                buffer[size] = elements[i]
                size++
                next = i
                repeatCount = 1
            }
            map[element] = i
            i = next + 1
        }
        val trimmed = arrayOfNulls<StackTraceElement>(size)
        System.arraycopy(buffer, 0, trimmed, 0, size)
        // Every buffer slot below size was filled, so the cast holds. When nothing was dropped,
        // including for empty input, the original array is returned.
        @Suppress("UNCHECKED_CAST")
        return if (size < elements.size) trimmed as Array<StackTraceElement> else elements
    }

    override fun onAnimationCancel(view: View) {}

    override fun onAnimationStart(view: View) {}

    override fun onAnimationEnd(view: View) {}
}
