/*
 * Keeps its own copy of the items, creates each row holder by reflection from holderClass, and
 * binds the item at the row's position. setData replaces the whole list and removeAll empties it;
 * both redraw every row.
 */
package com.quaveto.digital.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A list of items, each shown by a holder of holderClass in the given row layout. */
class BaseRecyclerAdapter<T, H : BaseRecyclerAdapter.Holder<T>>(private val layout: Int, private val holderClass: Class<H>)
    : RecyclerView.Adapter<H>() {

    /** A row; subclasses need a constructor taking the row view. */
    abstract class Holder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T)
    }

    private val items = ArrayList<T>()

    fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Reflection needs a public constructor taking exactly one View; a holder without one makes
     * getConstructor throw NoSuchMethodException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H = holderClass.getConstructor(View::class.java)
            .newInstance(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: H, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size
}
