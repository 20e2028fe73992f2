/*
 * RecyclerView adapter that shows a list of strings in fragment_police rows and reports taps to an
 * optional listener. Each bound row stores its string as the view tag. One shared click listener
 * then reads that tag to know which item was tapped, without tracking positions.
 */
package com.android.americanassist.afiliado.register

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R

class MyPoliceRecyclerViewAdapter(private val mValues: List<String>, private val mContext: Context, private val mListener: PoliceFragment.OnListFragmentInteractionListener?) : RecyclerView.Adapter<MyPoliceRecyclerViewAdapter.ViewHolder>() {
    private val mOnClickListener: View.OnClickListener

    init {
        // Created once and shared by all rows; when no listener was passed in, taps do nothing.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as String
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_police, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mIdView.text = mValues[position]
        with(holder.mView) {
            // The tag is reset on every bind because a recycled view still carries the previous
            // item's tag.
            tag = mValues[position]
            setOnClickListener(mOnClickListener)
        }
    }
    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mIdView: TextView

        init {
            mIdView = mView.findViewById(R.id.item_number_police)
        }
    }
}
