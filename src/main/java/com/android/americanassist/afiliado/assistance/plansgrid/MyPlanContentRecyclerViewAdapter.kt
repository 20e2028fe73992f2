/*
 * Shows each Plan as a grid cell with its program name and an optional icon, and reports taps to
 * the listener. A single click listener is built at construction and shared by every cell. It
 * finds the tapped Plan through the view tag that onBindViewHolder sets. The adapter reads mValues
 * directly, so whoever changes that list must call notifyDataSetChanged afterwards.
 */
package com.android.americanassist.afiliado.assistance.plansgrid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.plansgrid.model.Plan
import com.squareup.picasso.Picasso

/**
 * [RecyclerView.Adapter] that displays a [Plan].
 */
class MyPlanContentRecyclerViewAdapter(
    private val mValues: List<Plan>,
    private val mListener: PlanGridFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyPlanContentRecyclerViewAdapter.ViewHolder>() {
    /**
     * Shared by all cells; it casts the tag to Plan, so the tag must be set in onBindViewHolder.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Plan
            // With a null listener, taps do nothing.
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_plancontent, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mContentView.text = item.program
        // When the URL is present but fails to load, Picasso shows icon_otros.
        if (item.urlIconPlan != null) {
            Picasso.get().load(item.urlIconPlan).error(R.drawable.icon_otros).into(holder.mPlanImageView)
        } else {
            // A recycled row drops the icon of the plan it showed before.
            Picasso.get().cancelRequest(holder.mPlanImageView)
            holder.mPlanImageView.setImageDrawable(null)
        }

        with(holder.mView) {
            // Reset on each bind because recycled holders would otherwise keep the previous plan.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(val mView: View) :
        RecyclerView.ViewHolder(mView) {
        val mPlanImageView : ImageView = mView.findViewById(R.id.imageViewIconService)
        val mContentView : TextView = mView.findViewById(R.id.textViewNamePlan)

        /**
         * Adds the displayed program name so a printed holder shows which plan it holds.
         */
        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }

}
