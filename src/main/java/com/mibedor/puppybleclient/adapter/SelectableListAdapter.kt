/*
 * Generic RecyclerView adapter that inflates one layout for every row, passes each item to the
 * overridable bindItem hook and wires row clicks to an optional listener. Both items and listener
 * are public mutable fields that are read at bind time, so setting the listener affects only rows
 * bound afterwards.
 */
package com.mibedor.puppybleclient.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lib.adapter.base.holder.BaseViewHolder

open class SelectableListAdapter<T : Any>(
    private val layoutID: Int,
    items: ArrayList<T>? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    var items = items

    var listener: OnItemClickListener<T>? = null

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A position past the current list end skips binding instead of throwing.
        if (items == null || position >= items!!.size) return
        bindItem(holder, position, items!![position])
        if (listener != null) {
            // The lambda captures the bind-time position and looks the item up again when the row
            // is clicked.
            holder.itemView.setOnClickListener { listener!!.onItemClick(holder.itemView, position, items!![position]) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutID, parent, false))
    }

    open fun bindItem(holder: BaseViewHolder, position: Int, item: T) {

    }

    interface OnItemClickListener<T> {
        fun onItemClick(view: View, position: Int, item: T)
    }
}
