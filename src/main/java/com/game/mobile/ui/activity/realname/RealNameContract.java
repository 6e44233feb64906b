/*
 * Contract of the real-name form: the View shows the notice, the stored values, errors, loading
 * and the outcome; the Presenter submits name and ID number or closes the form.
 */
package com.game.mobile.ui.activity.realname;

import android.content.Context;

import com.game.mobile.ui.activity.BasePresenter;
import com.game.mobile.ui.activity.BaseView;

public interface RealNameContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void showNotice(String notice);

        void showNameAndIdCard(String name, String idCard, boolean verified);

        void showNameEmpty();

        void showIDCardEmpty();

        void showLoading();

        void dimissLoading();

        void showSuccess();

        void showToast(String msg);

        void closeFragment();
    }

    interface Presenter extends BasePresenter {

        void submit(String name, String idCard);

        void close();
    }
}
