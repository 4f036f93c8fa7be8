/*
 * Gathers the data and side actions behind the navigation screen. The constructor builds a
 * UserModel, calls setData on it, and hands it straight to the view through setDataUser, so the
 * view must have its header views ready before it creates the presenter.
 */
package com.belrolix.core.Navigation.presenters;

import android.content.Context;

import com.belrolix.core.Navigation.views.NavigationInterface;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.UserModel;

public class NavigationPresenter {

    private final String TAG = NavigationPresenter.class.getSimpleName();
    private Context context;
    private NavigationInterface navigationInterface;
    private CommonHelper helper;
    private UserModel userModel;
    private CarrerasHelper carrerasHelper;

    public NavigationPresenter(Context context, NavigationInterface navigationInterface) {
        this.context = context;
        this.navigationInterface = navigationInterface;
        userModel = new UserModel(context);
        userModel.setData();
        carrerasHelper = new CarrerasHelper(context);
        helper = new CommonHelper(context);
        navigationInterface.setDataUser(userModel);
    }

    /**
     * Re-sends the current GPS, network and user status broadcasts through the helpers and the
     * model, then runs verificarCarreraEnEspera.
     */
    public void resumeActions() {
        LogHelper.e(TAG, "resumeActions");
        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        carrerasHelper.verificarCarreraEnEspera();
    }

}
