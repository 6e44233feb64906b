/*
 * Contract of the password-change screen: the View shows errors, toasts and loading and navigates;
 * the Presenter validates the input and sends the change request.
 */
package com.game.mobile.ui.activity.changepwd;

import com.game.mobile.ui.activity.BasePresenter;
import com.game.mobile.ui.activity.BaseView;

public interface ChangePwdContract {

    interface View extends BaseView<Presenter> {

        void finishAndLogout();

        void showToast(String msg);

        void showOldPwdEmptyError();

        void showNewPwdEmptyError();

        void showPwdMismatchError();

        void goBack();

        void showLoading();

        void dismissLoading();

        void setOldPwdRowHidden(boolean isFirstLogin);
    }

    interface Presenter extends BasePresenter {

        void onConfirm(String oldPwd, String newPwd, String newPwdAgain);

        void onClose();
    }
}
