package kz.elnemex.android.ui.core.navigation

import java.io.Serializable

class TabHistory : Serializable {
    private val stack = arrayListOf<Int>()

    val size get() = stack.size

    fun push(entry: Int) {
        stack.add(entry)
    }

    // Removes and returns the entry before the current one, or -1 if there is none.
    fun popPrevious(): Int {
        // For example, [1, 2, 3] returns 2 and leaves [1, 3], so the current entry stays last.
        return if (stack.size > 1) stack.removeAt(stack.size - 2) else -1
    }

    fun clear() {
        stack.clear()
    }
}
