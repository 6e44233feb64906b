/*
 * Drives the customer-service screen. start reads the phone number, QQ number and online-service
 * address from shared preferences, builds the grid items and passes them to the view. Each action
 * then uses those cached values or re-reads preferences, and tells the view to dial, open a chat
 * or group link, open the online service or show a message. start must run before the other
 * actions, because phone and qq are filled only there.
 */
package com.game.mobile.ui.activity.customer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.mobile.model.CustomerGridBean;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerServicePresenter implements CustomerServiceContract.Presenter {


    private CustomerServiceContract.View view;

    private SpHelperUtil spHelperUtil;

    /**
     * Filled only in start from the gm_phone preference, with an empty-string default.
     */
    private String phone;

    private String qq;


    public CustomerServicePresenter(CustomerServiceContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void callPhone() {
        // Adds the tel: scheme to build the dial URI the view opens.
        this.view.doCallPhone("tel:" + phone);
    }

    @Override
    public void consultServiceOnLine() {
        String gmurl = SpHelperUtil.getInstance(view.getContext()).get("gm_url", "");
        LogUtil.i("gmurl>>"+gmurl);
        // Nothing happens when no address is stored; getItemList also drops item 0 in that case.
        if (!TextUtils.isEmpty(gmurl)) {
            view.jumpServiceOnline(gmurl);
        }
    }

    @Override
    public void copyQQ() {
        ClipboardManager cmb = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, qq);
        // The number is copied before the client check, so it is on the clipboard either way;
        // without the client the view only confirms the copy.
        if(cmb != null){
            cmb.setPrimaryClip(clipData);
        }
        if (isQQClientAvailable()) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
            view.jumpQQ(url);
        }else {
            view.showCopySucc();
        }
    }

    @Override
    public void joinQQGroup() {
        String gmGroupKey = SpHelperUtil.getInstance(view.getContext()).get("gm_qq_group_key", "");
        if (TextUtils.isEmpty(gmGroupKey)) {
            return;
        }
        // The stored key is appended to a fixed, already URL-encoded link. The early return above
        // means no link is built without a key.
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + gmGroupKey;
        // Errors from the package scan or from starting the link are caught and only printed.
        try {
            if (isQQClientAvailable())
                view.jumpQQ(url);
            else {
                String noQQTips = view.getContext().getString(ResUtil.getStringId(view.getContext(), "game_str_no_qq"));
                view.showToast(noQQTips);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        spHelperUtil = SpHelperUtil.getInstance(view.getContext());
        phone = spHelperUtil.get("gm_phone","");
        qq = spHelperUtil.get("gm_qq", "");

        // CUSTOMER_SHOW_ARRAY is a comma-separated list of item indices that selects and orders
        // the grid entries.
        String items = GameSDK.getInstance().getSDKParams().getString("CUSTOMER_SHOW_ARRAY");
        List<CustomerGridBean> list = getItemList(items);
        this.view.showData(list);
    }

    public List<CustomerGridBean> getItemList(String items) {
        LogUtil.i("getItemList>>"+items);
        String[] array = view.getContext().getResources().getStringArray(ResUtil.getStringArrayId(view.getContext(), "game_str_customer_service_array2"));
        // Entry 5 is a format string whose two placeholders take qq and phone, so this runs after
        // start has read them; a service-hours line is appended.
        array[5] = String.format(array[5], qq, phone) + "\n电话客服时间：9:00-18:00";
        List<CustomerGridBean> list = new ArrayList<>();

        // With nothing configured, the first six entries appear in order, each with icon
        // game_ic_customer_item0 to 5 and its index as id.
        if (TextUtils.isEmpty(items)) {
            for (int i = 0; i < 6; i++) {
                list.add(new CustomerGridBean(array[i], ResUtil.getDrawableId(view.getContext(), "game_ic_customer_item" + i), i));
            }
        } else {
            int index;
            // Configured order is kept and duplicates repeat. Example with a six-entry array: for
            // "3,0,7", 3 is added, 0 is dropped when gm_url is empty, and 7 is skipped as out of
            // range.
            String[] indexs = items.split(",");
            for (String item : indexs) {
                index = Integer.parseInt(item.trim());
                // the online service entry is only shown when a service url is configured
                if(index == 0 && TextUtils.isEmpty(SpHelperUtil.getInstance(view.getContext()).get("gm_url",""))){
                    continue;
                }
                if (index < array.length) {
                    list.add(new CustomerGridBean(array[index], ResUtil.getDrawableId(view.getContext(), "game_ic_customer_item" + index), index));
                }
            }
        }
        return list;
    }

    /**
     * Scans all installed packages for the client's package name. Any exception from the package
     * manager counts as not installed.
     */
    public boolean isQQClientAvailable() {
        try {
            boolean installed = false;
            List<PackageInfo> pname = GameSDK.getInstance().getApplication().getPackageManager().getInstalledPackages(0);
            if (pname != null) {
                for (int i = 0; i < pname.size(); i++) {
                    String pn = pname.get(i).packageName;
                    if (pn.equals("com.tencent.mobileqq")) {
                        installed = true;
                        break;
                    }
                }
            }
            return installed;
        } catch (Exception e) {
        }
        return false;
    }

}
