package com.android.americanassist.afiliado.vehicle;

import com.android.americanassist.afiliado.assistance.account.AccountForTheInternalProcess;
import com.android.americanassist.afiliado.general.BasePresenter;
import com.android.americanassist.afiliado.general.BaseView;

import java.util.List;

/**
 * Contract between the add-vehicle screen and its presenter: the presenter loads the accounts
 * the vehicle can belong to, and the view shows them and then the vehicle form.
 */
public interface VehicleContract {

    interface View extends BaseView<Presenter> {
        void displayError(String message);
        void displayDialog(String dialogType, String title, String message);
        void isLoading(boolean showLoading);
        void displayFormulary(String defaultAccount);
        void displayAccounts(List<AccountForTheInternalProcess> listAccounts);
    }

    interface Presenter extends BasePresenter {
    }
}
