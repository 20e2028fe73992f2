/*
 * Holds the single shared list of plans. The plan adapter is given this same list instance, so
 * loadPlan changes its contents in place, and the caller must then notify the adapter.
 */
package com.android.americanassist.afiliado.assistance.plansgrid

import com.android.americanassist.afiliado.assistance.plansgrid.model.Plan

import java.util.ArrayList

/**
 * Holds the plans shown in the plan grid.
 */
object PlanContent {

    val ITEMS: MutableList<Plan> = ArrayList()

    /**
     * Clears first, so a repeated load replaces the plans rather than appending; an empty list
     * leaves ITEMS empty.
     */
    fun loadPlan(plans: List<Plan>) {
        ITEMS.clear()
        val size = plans.size
        if (size > 0) {
            for (i in 0 until size) {
                val item: Plan = plans[i]
                addItem(item)
            }
        }
    }

    private fun addItem(item: Plan) {
        ITEMS.add(item)
    }

    init {
        val size = ITEMS.size
        if (size > 0) {
            for (i in 0 until size) {
                val item: Plan = ITEMS[i]
                addItem(item)
            }
        }
    }

}
