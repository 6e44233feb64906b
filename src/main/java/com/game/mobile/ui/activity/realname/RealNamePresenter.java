/*
 * Runs the real-name verification form. start fills the view from saved preferences, submit checks
 * the input and posts the name and ID number, and the HTTP callbacks record the result. On a
 * status-0 reply, the presenter stores a masked name, the ID number and an adult flag in
 * preferences and on the logged-in user. It then notifies GameConnectSDK's static realname
 * listener with a JSON object holding adult and uid. close reports false to that same listener.
 */
package com.game.mobile.ui.activity.realname;

import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.game.sdk.GameSDKRealNameListener;
import com.game.game.sdk.connect.GameConnectSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.info.UserInfoManager;
import com.game.mobile.model.CommonBean;
import com.game.mobile.model.LoginBean;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamePresenter implements RealNameContract.Presenter, IHttpCallBack {
    private RealNameContract.View view;

    public RealNamePresenter(RealNameContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        String data = SpHelperUtil.getInstance(view.getContext()).get("notice", "");
        view.showNotice(data);
        String name = SpHelperUtil.getInstance(view.getContext()).get("name", "");
        String idCard = SpHelperUtil.getInstance(view.getContext()).get("id_card", "");
        // The third argument is true whenever an ID number is already stored.
        view.showNameAndIdCard(name, idCard, !TextUtils.isEmpty(idCard));
    }

    /**
     * These hold the values from the last submit, because the asynchronous onSuccess has no other
     * access to them.
     */
    private String realName;
    private String idCard;

    @Override
    public void submit(String name, String idCard) {
        if (TextUtils.isEmpty(name)) {
            view.showNameEmpty();
        } else if (TextUtils.isEmpty(idCard)) {
            view.showIDCardEmpty();
        } else {
            // Only the masked name is kept for local storage; the request below still sends the
            // name exactly as typed.
            realName = dealName(name);
            this.idCard = idCard;
            view.showLoading();
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().certification(name, idCard),
                    this, CommonBean.class);
        }
    }

    @Override
    public void close() {
        if (GameConnectSDK.mRealNameListener != null){
            // Dismissing the form reports false with an empty payload, the counterpart of the JSON
            // sent on success.
            GameConnectSDK.mRealNameListener.onCallBack(false, "");
        }
        view.closeFragment();
    }

    @Override
    public <T> void onSuccess(String url, T bean) {
        if (LogUtil.SWITCH) {
            System.out.println("result>>>" + ((CommonBean) bean).getStatus() + "," + GameConnectSDK.mRealNameListener);
        }
        CommonBean result = (CommonBean) bean;
        if (result != null) {
            // Any other status leaves stored data untouched but still shows the server's message.
            // Loading is dismissed in every branch that reaches the end.
            if (result.getStatus() == 0) {
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("name", realName);
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("id_card", idCard);
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("is_show_realname_pop", false);
                // isAdult is recomputed at each use. The string written here is the one the
                // listener payload reads back below.
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("adult", isAdult(idCard) ? "1" : "0");
                LoginBean.UserBean userBean = UserInfoManager.getInstance().getUserBean();
                userBean.setAdult(isAdult(idCard) ? "1" : "0");
                UserInfoManager.getInstance().saveLoginBean(userBean);
                if (LogUtil.SWITCH) {
                    System.out.println("save adult>>>" + (isAdult(idCard) ? "1" : "0"));
                }
                view.showSuccess();
                GameSDKRealNameListener gameSDKRealNameListener = GameConnectSDK.mRealNameListener;
                if (gameSDKRealNameListener != null) {
                    // adult is read back from preferences, so it is the "1" or "0" just written.
                    // uid comes from whatever login code stored it.
                    String adult = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("adult", "");
                    String uid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("uid", "");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("adult", adult);
                        jsonObject.put("uid", uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    gameSDKRealNameListener.onCallBack(true, jsonObject.toString());
                }
            }
            view.showToast(result.getMsg());
        }
        view.dimissLoading();
    }

    @Override
    public <T> void onFailed(String url, T bean) {
        view.dimissLoading();
        // The failure payload is used directly as the toast message.
        view.showToast((String) bean);
    }

    // Masks every character of the name except the first (and the last, for longer names)
    private String dealName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // For example, "ab" becomes "a*" and "abcd" becomes "a**d". A one-character or empty
            // name is returned unchanged.
            if (name.length() == 2) {
                name = name.substring(0, 1) + "*";
            } else if (name.length() > 2) {
                char[] chars = name.toCharArray();
                for (int i = 1; i < chars.length - 1; i++) {
                    chars[i] = '*';
                }
                name = String.valueOf(chars);
            }
        }
        return name;
    }

    public boolean isAdult(String idNum) {
        boolean isAdult = false;
        try {
            // Characters 6 to 9 are read as a birth year and characters 10 to 13 as month and day.
            // Adding 18 to the year gives the 18th birthday. For example, year 2005 and "0710"
            // give "20230710", and the holder counts as adult once the current time is past that
            // date's midnight.
            int birthYear = Integer.parseInt(idNum.substring(6, 10));
            String birthday = birthYear + 18 + idNum.substring(10, 14);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date birthdayDate = sdf.parse(birthday);
            Date date = new Date();
            if (date.after(birthdayDate)) {
                isAdult = true;
            }
        } catch (ParseException e) {
            // If the built date cannot be parsed, the result stays false.
            e.printStackTrace();
        }
        return isAdult;
    }

}
