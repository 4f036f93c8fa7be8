/*
 * Callback that NavigationPresenter uses to give its view the loaded UserModel.
 */
package com.belrolix.core.Navigation.views;

import com.belrolix.models.UserModel;

public interface NavigationInterface {

    void setDataUser(UserModel userModel);

}
