/*
 * Drawer presenter that logs the user out through UserRepository. It shows a loading state while
 * the request runs, then tells the view either to log the user out or to show the returned error
 * message.
 */
package com.android.americanassist.afiliado.general.navigation

import android.content.Context

import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.user.repository.UserRepository

class DrawerPresenter(
        mContext: Context,
        view: DrawerContract.View
) : DrawerContract.Presenter {

    val mView: DrawerContract.View = view
    val mUserRepository = UserRepository(mContext)

    override fun start() {}

    override fun logout() {
        mView.isLoading(true)
        // Both callbacks clear the loading flag before acting on the result.
        mUserRepository.logout(object : ApiRestHelper.GeneralCallback {
            override fun onSuccess(message: String) {
                mView.isLoading(false)
                mView.logoutUser()
            }

            override fun onFailure(message: String) {
                mView.isLoading(false)
                mView.displayError(message)
            }
        })
    }
}
