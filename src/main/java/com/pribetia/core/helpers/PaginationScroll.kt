/*
 * Scroll listener that, on every scroll event, asks its LinearLayoutManager whether the last item
 * is visible. If it is and isLoading allows it, the listener calls loadMoreItems; otherwise it
 * calls hideMoreItems.
 */
package com.pribetia.core.helpers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScroll(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    abstract fun loadMoreItems()

    // True when a next page may be asked for (callers return their releasedLoad).
    abstract fun isLoading(): Boolean

    abstract fun hideMoreItems()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val itemCount = layoutManager.itemCount
        // An empty list always goes to hideMoreItems. With 20 items, loading needs position 19
        // visible. While the end stays in view, each scroll event calls loadMoreItems again until
        // isLoading turns false.
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            if (isLoading()) loadMoreItems()
        } else {
            hideMoreItems()
        }
    }
}
