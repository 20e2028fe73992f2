/*
 * Keeps one shared mutable list of Assistance items; loadAssistance clears it, then appends each
 * given item in order, replacing any earlier contents.
 */
package com.android.americanassist.afiliado.assistance.servicesgrid.model

object AssistanceContent {

    val ITEMS: MutableList<Assistance> = ArrayList()

    init {
        for (i in 0 until ITEMS.size) {
            addItem(ITEMS[i])
        }
    }

    fun loadAssistance(listAssistance: List<Assistance>){
        ITEMS.clear()
        for (i in listAssistance.indices){
            addItem(listAssistance[i])
        }
    }

    private fun addItem(item: Assistance) {
        ITEMS.add(item)
    }

}
