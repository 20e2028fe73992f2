/*
 * Keeps a process-wide list of vehicles that loadVehicle replaces as a whole; ITEMS returns the
 * same backing list, so callers see each reload.
 */
package com.android.americanassist.afiliado.vehicle.dummy

import com.android.americanassist.afiliado.vehicle.model.VehicleModel

object DummyContent {

    /**
     * Vehicles loaded through [loadVehicle].
     */
    private val mutableITEMS: MutableList<VehicleModel> = ArrayList()
    val ITEMS: MutableList<VehicleModel>
        get() = mutableITEMS


    init {

        val itemCount = ITEMS.size
        if (itemCount > 0) {
            var row = 0
            do {
                addItem(mutableITEMS.get(row))
                row += 1
            } while (row < itemCount)
        }

}

private fun addItem(item: VehicleModel) {
    ITEMS.add(item)
}

fun loadVehicle(list: List<VehicleModel>) {
    mutableITEMS.clear()
    val itemCount = list.size
    // A do-while runs its body once before testing, so this guard keeps an empty list from reading
    // list[0].
    if (itemCount > 0) {
        var row = 0
        do {
            addItem(list[row])
            row += 1
        } while (row < itemCount)
    }
}
}
