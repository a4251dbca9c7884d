/*
 * Generic RecyclerView adapter that inflates the same layout for every row and hands all binding
 * to a caller-supplied lambda. onCreateViewHolder gives each holder that lambda. onBindViewHolder
 * then picks the item by position and has the holder call the lambda with its row view, the item
 * and the holder's adapter position. The list reference is kept as passed, so any change to it
 * must be followed by a notify call.
 */
package com.renrinex.parent.list

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class BaseAdapter<T>(private val layoutResourceId: Int,
                     private var items: List<T>,
                     init: (View, T, Int) -> Unit) : RecyclerView.Adapter<BaseAdapter.ViewHolder<@kotlin.UnsafeVariance T>>() {

    private val init: (View, T, Int) -> Unit = init

    /**
     * Inflating with attachToRoot false applies the parent's layout params but leaves adding the
     * view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): BaseAdapter.ViewHolder<T> = ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResourceId, parent, false), init)

    /**
     * The item is looked up by position, but the lambda gets adapterPosition, which can differ
     * while updates are pending.
     */
    override fun onBindViewHolder(holder: BaseAdapter.ViewHolder<T>, position: Int) = holder.bind(items[position], holder.adapterPosition)

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * T is declared in because a holder only consumes items, passing them into the lambda.
     */
    class ViewHolder<in T>(view: View, private val init: (View, T, Int) -> Unit) : RecyclerView.ViewHolder(view) {

        fun bind(item: T, position: Int) {
            init(itemView, item, position)
        }
    }
}
