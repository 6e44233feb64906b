/*
 * Splits the customer-service screen into a View, which renders the grid and performs dialing,
 * chat links, the online-service page and toasts, and a Presenter that decides each user action.
 */
package com.game.mobile.ui.activity.customer;

import android.content.Context;

import com.game.mobile.model.CustomerGridBean;
import com.game.mobile.ui.activity.BasePresenter;
import com.game.mobile.ui.activity.BaseView;

import java.util.List;

/**
 * 客服中心
 */
public interface CustomerServiceContract {

    interface View extends BaseView<Presenter> {

        void showData(List<CustomerGridBean> list);

        void doCallPhone(String phone);

        void showCopySucc();

        void jumpQQ(String url);

        void showToast(String noQQTips);

        void jumpServiceOnline(String gmurl);

        /**
         * Lets the presenter reach resources, preferences and system services through the view.
         */
        Context getContext();
    }


    interface Presenter extends BasePresenter {

        void callPhone();

        void consultServiceOnLine();

        void copyQQ();

        void joinQQGroup();
    }
}
