/*
 * Permission callback bound to a LoginActivity. Both the grant and the denial handlers are empty,
 * so the request's outcome has no effect here.
 */
package com.game.mobile.ui.activity.login;

import com.game.mobile.utils.permission.XPermissionUtils;

class LoginActivityPermissionListener implements XPermissionUtils.OnPermissionListener {
    final LoginActivity loginActivity;

    LoginActivityPermissionListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied(String[] permissions, boolean never) {
    }
}
