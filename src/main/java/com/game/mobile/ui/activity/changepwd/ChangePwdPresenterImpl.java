/*
 * Presenter of the password-change screen. A first-login user has no old password to give, so
 * that row is hidden and not checked. The change is posted as a changePwd request; on success the
 * player is logged out so they log in again with the new password.
 */
package com.game.mobile.ui.activity.changepwd;

import android.text.TextUtils;

import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.info.UserInfoManager;
import com.game.mobile.model.CommonBean;
import com.game.mobile.model.LoginBean;

public class ChangePwdPresenterImpl implements ChangePwdContract.Presenter, IHttpCallBack {

    private ChangePwdContract.View view;

    public ChangePwdPresenterImpl(ChangePwdContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    private boolean isFirstLogin() {
        LoginBean.UserBean user = UserInfoManager.getInstance().getUserBean();
        return user != null && user.isFirst_login();
    }

    @Override
    public void start() {
        view.setOldPwdRowHidden(isFirstLogin());
    }

    @Override
    public void onConfirm(String oldPwd, String newPwd, String newPwdAgain) {
        if (TextUtils.isEmpty(oldPwd) && !isFirstLogin()) {
            view.showOldPwdEmptyError();
        } else if (TextUtils.isEmpty(newPwd)) {
            view.showNewPwdEmptyError();
        } else if (!newPwd.equals(newPwdAgain)) {
            view.showPwdMismatchError();
        } else {
            view.showLoading();
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().changePwd(oldPwd, newPwd),
                    this, CommonBean.class);
        }
    }

    @Override
    public void onClose() {
        view.goBack();
    }

    @Override
    public <T> void onSuccess(String url, T bean) {
        view.dismissLoading();
        CommonBean result = (CommonBean) bean;
        view.showToast(result.getMsg());
        if (result.getStatus() == 0) {
            view.finishAndLogout();
        }
    }

    @Override
    public <T> void onFailed(String url, T bean) {
        view.dismissLoading();
        // a failed reply is the parsed bean when the body was JSON, else its text
        view.showToast(bean instanceof CommonBean ? ((CommonBean) bean).getMsg() : (String) bean);
    }
}
