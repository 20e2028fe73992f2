/*
 * Binds a list of Assistance items into RecyclerView rows inflated from fragment_itemservice, each
 * showing an icon loaded with Picasso, an availability text and a label. One click listener is
 * built at construction and shared by all rows. Each bound row stores its Assistance in the view
 * tag, and a click reads that tag back and passes the item to the optional listener.
 */
package com.android.americanassist.afiliado.assistance.servicesgrid.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.squareup.picasso.Picasso

/**
 * [RecyclerView.Adapter] that can display an [Assistance].
 */
class MyItemServiceRecyclerViewAdapter(
    private val mContext : Context ,
    private val mValues: List<Assistance>,
    private val mListener: ItemServiceFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyItemServiceRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // Reads the item from the clicked view's tag, which onBindViewHolder sets; with a null
        // listener the click does nothing.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Assistance
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.fragment_itemservice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val assistance = mValues[position]
        // A null or empty urlIcon falls back to the icon_otros drawable, and a URL that fails to
        // load also ends on that drawable through error().
        if (assistance.urlIcon != null) {
            if (assistance.urlIcon!!.length > 0) {
                Picasso.get()
                    .load(assistance.urlIcon)
                    .error(R.drawable.icon_otros)
                    .into(holder.mIconView)
            } else {
                Picasso.get()
                    .load(R.drawable.icon_otros)
                    .error(R.drawable.icon_otros)
                    .into(holder.mIconView)
            }
        } else{
            Picasso.get()
                .load(R.drawable.icon_otros)
                .error(R.drawable.icon_otros)
                .into(holder.mIconView)

        }

        // Formats availables through getAvailablesView on a fresh Assistance and shows the result,
        // then also stores the formatted text back on the list item, which is the object the click
        // listener passes on.
        val assistance1 : Assistance = Assistance()
        holder.mEventView.text = assistance1.getAvailablesView(assistance.availables)
        assistance.availables = assistance1.getAvailablesView(assistance.availables)
        holder.mNameServiceView.text = assistance.label

        // Tags the row with this item so the shared click listener can find it; the tag is set on
        // every bind because holders are recycled across positions.
        with(holder.mView) {
            tag = assistance
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        val mIconView: ImageView = mView.findViewById(R.id.imageViewIconService)
        val mEventView: TextView = mView.findViewById(R.id.textViewEvent)
        val mNameServiceView: TextView = mView.findViewById(R.id.textViewNameService)

    }

}
