package com.android.americanassist.afiliado.dialogs.reference

import com.android.americanassist.afiliado.dialogs.model.Entity
import com.android.americanassist.afiliado.general.BasePresenter
import com.android.americanassist.afiliado.general.BaseView

/**
 * Contract between the entities list and its presenter.
 */
interface ReferenceContract {

    interface Presenter : BasePresenter {
        /**
         * entityType 1 lists the first-level entities, 2 the second-level ones under the
         * entity-one id entityOneId.
         */
        fun getListEntities(entityType: Int, entityOneId: Int)
    }

    interface View : BaseView<Presenter> {
        fun isLoading(isLoading: Boolean)
        fun displayError(message: String)
        fun displayListEntities(entitiesList: List<Entity>)
    }
}
