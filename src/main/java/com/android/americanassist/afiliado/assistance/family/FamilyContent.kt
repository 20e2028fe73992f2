/*
 * Holds one shared, mutable list of services for the family menu; loadAssistance empties it and
 * then adds each given service in order, so earlier contents are replaced.
 */
package com.android.americanassist.afiliado.assistance.family

import com.android.americanassist.afiliado.assistance.servicesgrid.model.Service

object FamilyContent {

    /**
     * Services shown in the family menu.
     */
    val ITEMS: MutableList<Service> = ArrayList()

    init {
        val size = ITEMS.size
        for (i in 0 until size) {
            addItem(ITEMS[i])
        }
    }

    fun loadAssistance(families: List<Service>) {
        ITEMS.clear()
        for (item in families) {
            addItem(item)
        }
    }

    private fun addItem(item: Service) {
        ITEMS.add(item)
    }
}
