/*
 * Holds one language entry that Gson fills from the JSON keys acronym, id and language, and keeps
 * one process-wide list of such entries in LanguageCustomObject.
 */
package com.android.americanassist.afiliado.dialogs.language.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LanguageCustom {
    @Expose
    @SerializedName("acronym")
    var acronym: String? = null

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("language")
    var language: String? = null

    object LanguageCustomObject {
        val mutableList: MutableList<LanguageCustom> = ArrayList()

        init {
            for (i in 0 until mutableList.size) {
                addItem(mutableList[i])
            }
        }

        /**
         * Replaces the contents of the existing list in place, so anything holding this same list
         * reference sees the new entries.
         */
        fun load(list: List<LanguageCustom>) {
            mutableList.clear()
            list.forEach { addItem(it) }
        }

        private fun addItem(item: LanguageCustom) {
            mutableList.add(item)
        }
    }
}
