/*
 * Installs layout managers and item decorations on RecyclerViews; offsets come per adapter
 * position from a caller's RectProvider.
 */
package com.norretix.seato.util

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

object RecyclerViewUtil {

    /** A LinearLayoutManager in the given orientation, plus the decoration if one is given. */
    fun initRecyclerView(recyclerView: RecyclerView?, orientation: Int = RecyclerView.VERTICAL,
                         decoration: RecyclerView.ItemDecoration? = null) {
        // recyclerView must not be null; !! throws NullPointerException otherwise.
        val rv = recyclerView!!
        // reverseLayout is false, so items run top to bottom or start to end.
        rv.layoutManager = LinearLayoutManager(rv.context, orientation, false)
        // addItemDecoration appends, so a second call adds a second decoration whose offsets add
        // to the first.
        decoration?.let { rv.addItemDecoration(it) }
    }

    /** A vertical GridLayoutManager with spanCount columns, an optional span lookup and decoration. */
    fun setupGrid(recyclerView: RecyclerView?, spanCount: Int, spanSizeLookup: GridLayoutManager.SpanSizeLookup?,
                  decoration: RecyclerView.ItemDecoration? = null) {
        val rv = recyclerView!!
        val manager = GridLayoutManager(rv.context, spanCount)
        // Without a lookup each item takes one span, e.g. spanCount 3 gives three items per row.
        spanSizeLookup?.let { manager.spanSizeLookup = it }
        rv.layoutManager = manager
        decoration?.let { rv.addItemDecoration(it) }
    }

    /** Item offsets taken per adapter position from the provider's Rect (left, top, right, bottom). */
    class DividerItemDecoration(private val provider: RectProvider) : RecyclerView.ItemDecoration() {

        interface RectProvider {
            fun getItemRect(position: Int): Rect
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // NO_POSITION, as for a view being removed, gets no offsets; set copies the provider's
            // Rect, so the provider may reuse one instance.
            if (position == RecyclerView.NO_POSITION) outRect.setEmpty() else outRect.set(provider.getItemRect(position))
        }
    }
}
