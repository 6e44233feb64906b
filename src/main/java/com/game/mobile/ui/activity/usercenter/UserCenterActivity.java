/*
 * User center: one fragment container whose page is chosen by the position given to start:
 * 0 password change, 2 customer service, 1/3/4/5 the gift, download (share), red-bag and strategy
 * web pages whose urls the SDK config stored in preferences.
 */
package com.game.mobile.ui.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.game.mobile.ui.CommonFragmentDialog;
import com.game.mobile.ui.activity.BaseActvity;
import com.game.mobile.ui.activity.changepwd.ChangePwdFragment;
import com.game.mobile.ui.activity.customer.CustomerServiceFragment;
import com.game.mobile.ui.activity.customer.CustomerServicePresenter;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class UserCenterActivity extends BaseActvity {

    private static final String KEY_POSITION = "position";

    public static void start(Activity activity, int position) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra(KEY_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "game_activity_user_center"));
        // When no position extra is given, the default 0 opens the password-change page.
        int position = getIntent().getIntExtra(KEY_POSITION, 0);
        LogUtil.i("UserCenterActivity position = " + position);
        // replace leaves the container holding only the chosen page.
        getSupportFragmentManager().beginTransaction()
                .replace(ResUtil.getId(this, "user_center_container"), createFragment(position))
                .commit();
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return ChangePwdFragment.newInstance();
            case 2:
                // The presenter object is not kept here. The fragment holds it once it is set
                // through setPresenter, which has to happen before onViewCreated calls start.
                CustomerServiceFragment fragment = new CustomerServiceFragment();
                new CustomerServicePresenter(fragment);
                return fragment;
            case 1:
                return webPage("gift_url");
            case 3:
                return webPage("download_url");
            case 4:
                return webPage("red_bag_url");
            // The default covers 5 and any other value, so for example 7 or -1 also opens the
            // strategy page.
            default:
                return webPage("strategy_url");
        }
    }

    private Fragment webPage(String urlKey) {
        // A url key that was never stored gives an empty string, and the web page is opened with
        // an empty url.
        return CommonFragmentDialog.newInstance(SpHelperUtil.getInstance(this).get(urlKey, ""));
    }
}
