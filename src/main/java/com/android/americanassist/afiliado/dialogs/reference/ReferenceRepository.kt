/*
 * Builds a Retrofit webservice for the environment configured under "type_url_server" and reads
 * the saved country from "PamData" preferences once, at construction. getEntitiesRepository sends
 * language, type, country and parent id asynchronously and lets EntitiesCallback deliver the
 * outcome to the listener.
 */
package com.android.americanassist.afiliado.dialogs.reference

import android.content.Context

import com.android.americanassist.afiliado.dialogs.model.EntityResponse
import com.android.americanassist.afiliado.general.connection.RetrofitManager
import com.android.americanassist.afiliado.general.connection.Webservice
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils

import retrofit2.Call

class ReferenceRepository(context:Context) {

    private var mWebservice: Webservice

    private var mContext: Context = context
    /**
     * Read only in init, so later changes to the stored value are not seen; stays null if nothing
     * was saved, and is then sent as null.
     */
    var country: String? = null

    init {
        mWebservice = RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"))

        val sharedPreferences = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        country = sharedPreferences.getString("country", null)
    }

    fun getEntitiesRepository(entityType:Int,entityOneId:Int,entityListener:ApiRestHelper.ListEntitiesCallback){
        val call: Call<EntityResponse> = mWebservice.getEntities(ConfigUtils.getLanguage(mContext),entityType,country,entityOneId)
        // enqueue returns at once; the listener is called later by EntitiesCallback, which also
        // receives this repository and the context.
        call.enqueue(EntitiesCallback(entityListener,this,mContext))
    }
}
