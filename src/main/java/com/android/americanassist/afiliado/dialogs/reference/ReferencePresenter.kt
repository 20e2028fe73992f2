/*
 * Requests entities of a given type and parent id from the repository and forwards the result or
 * the error message to the view. Loading is switched on before the request and switched off in
 * both outcomes.
 */
package com.android.americanassist.afiliado.dialogs.reference

import android.content.Context

import com.android.americanassist.afiliado.dialogs.model.Entity
import com.android.americanassist.afiliado.general.server.ApiRestHelper

class ReferencePresenter(val context:Context,val view:ReferenceContract.View) : ReferenceContract.Presenter {

    private val mRepository:ReferenceRepository = ReferenceRepository(context)
    private val mView:ReferenceContract.View = view

    override fun start() {

    }

    override fun getListEntities(entityType: Int, entityOneId: Int) {
       mView.isLoading(true)
        mRepository.getEntitiesRepository(entityType,entityOneId,object : ApiRestHelper.ListEntitiesCallback{
            override fun onSuccess(listEntities: List<Entity>?) {
                mView.isLoading(false)
                // A null list only clears the loading state and leaves the view's current content
                // as it was.
                listEntities?.let {
                    mView.displayListEntities(listEntities)
                }

            }
            override fun onFailure(message: String?) {
                // The error is shown before loading is cleared.
                mView.displayError(message!!)
                mView.isLoading(false)
            }
        })

    }


}
