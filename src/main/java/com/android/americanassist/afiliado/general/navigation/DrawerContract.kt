package com.android.americanassist.afiliado.general.navigation

import com.android.americanassist.afiliado.general.BasePresenter
import com.android.americanassist.afiliado.general.BaseView

/**
 * Contract between the main screen and its presenter.
 */
interface DrawerContract {

    interface View : BaseView<Presenter> {
        fun isLoading(isLoading: Boolean)
        fun logoutUser()
        fun displayError(message: String)
    }

    interface Presenter : BasePresenter {
        fun logout()
    }
}
