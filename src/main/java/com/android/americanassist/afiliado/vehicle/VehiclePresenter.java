package com.android.americanassist.afiliado.vehicle;

import com.android.americanassist.afiliado.assistance.account.AccountsResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository;

/**
 * Presenter of the add-vehicle screen: loads the accounts the vehicle can belong to. It uses the
 * screen's repository, whose country the sign-up flow may have replaced.
 */
public class VehiclePresenter implements VehicleContract.Presenter {

    private VehicleContract.View mView;
    private VehicleRepository mVehicleRepository;
    private String mAffiliateId;

    public VehiclePresenter(VehicleContract.View view, VehicleRepository vehicleRepository, String affiliateId) {
        mView = view;
        mVehicleRepository = vehicleRepository;
        mAffiliateId = affiliateId;
    }

    @Override
    public void start() {
        mVehicleRepository.getAccounts(mAffiliateId, new ApiRestHelper.AccountsListCallback() {
            @Override
            public void onSuccess(AccountsResponse response) {
                mView.displayAccounts(response.accounts);
            }

            @Override
            public void onFailure(String error) {
                mView.displayError(error);
            }
        });
    }
}
