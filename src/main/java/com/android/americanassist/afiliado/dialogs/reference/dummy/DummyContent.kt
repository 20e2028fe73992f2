package com.android.americanassist.afiliado.dialogs.reference.dummy

import com.android.americanassist.afiliado.dialogs.model.Entity

/**
 * Single shared list of the entities shown by the entities dialog; loadEntity refills it in place.
 */
object DummyContent {

    val ITEMS: MutableList<Entity> = ArrayList()

    fun loadEntity(list: List<Entity>) {
        ITEMS.clear()
        ITEMS.addAll(list)
    }
}
