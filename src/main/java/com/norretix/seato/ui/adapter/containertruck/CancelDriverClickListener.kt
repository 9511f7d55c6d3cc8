/*
 * Row click handler for ContainerTruckCancelDriverAdapter that toggles the adapter's single
 * selected category.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.view.View

import com.norretix.seato.mvp.model.entity.CategoryEntity

internal class CancelDriverClickListener(private val entity: CategoryEntity,
                                         private val itemView: View,
                                         private val adapter: ContainerTruckCancelDriverAdapter,
                                         private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Tapping the row that is already selected clears the selection; any other row replaces
        // it, matched by id.
        adapter.selected = if (adapter.selected?.id == entity.id) null else entity
        // Rebinds every row so both the old and new selection icons update.
        adapter.notifyDataSetChanged()
    }
}
