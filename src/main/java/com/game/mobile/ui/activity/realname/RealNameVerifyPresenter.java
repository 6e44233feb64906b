/*
 * Presents the real-name form and submits it to URLConstant.BASE_URL. Input is validated locally:
 * an empty name or ID stops before any request. A status-0 reply saves a masked name, the ID
 * number and a derived adult flag to preferences and to the user held by UserInfoStore. It then
 * tells GameConnectSDK's static listener the outcome as a JSON object of adult and uid. start
 * prefills the view from the same preference keys, and close reports a declined check to the
 * listener.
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
import com.game.mobile.info.UserInfoStore;
import com.game.mobile.model.CommonBean;
import com.game.mobile.model.LoginBean;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifyPresenter implements IHttpCallBack, RealNameVerifyContract.Presenter {
    private RealNameVerifyContract.View view;
    /**
     * Holds the masked name from the last submit, saved only if the server later accepts it.
     */
    private String realName;
    /**
     * Holds the raw ID number from the last submit; onSuccess uses it both to store it and to
     * derive the adult flag.
     */
    private String idCard;

    public RealNameVerifyPresenter(RealNameVerifyContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void submit(String name, String idCard) {
        if (TextUtils.isEmpty(name)) {
            view.showNameEmpty();
        } else if (TextUtils.isEmpty(idCard)) {
            view.showIDCardEmpty();
        } else {
            // The name is masked only for local storage; the request is built from the unmasked
            // name.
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
            // A false result with an empty string tells the game the user left without verifying.
            GameConnectSDK.mRealNameListener.onCallBack(false, "");
        }
        view.closeFragment();
    }


    @Override
    public void start() {
        String data = SpHelperUtil.getInstance(view.getContext()).get("notice", "");
        view.showNotice(data);
        String name = SpHelperUtil.getInstance(view.getContext()).get("name", "");
        String idCard = SpHelperUtil.getInstance(view.getContext()).get("id_card", "");
        // The final flag is true when an ID number is already stored, letting the view treat the
        // form as completed.
        view.showNameAndIdCard(name, idCard, !TextUtils.isEmpty(idCard));
        
    }

    @Override
    public <T> void onSuccess(String url, T bean) {
        if (LogUtil.SWITCH) {
            System.out.println("result>>>" + ((CommonBean) bean).getStatus() + "," + GameConnectSDK.mRealNameListener);
        }
        CommonBean result = (CommonBean) bean;
        if (result != null) {
            // A non-zero status skips all saving but still shows the server message. dimissLoading
            // runs afterwards either way.
            if (result.getStatus() == 0) {
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("name", realName);
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("id_card", idCard);
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("is_show_realname_pop",false);
                // The adult flag is written as a "1"/"0" string. The listener payload below reads
                // it back from preferences rather than recomputing it.
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("adult", isAdult(idCard) ? "1" : "0");
                LoginBean.UserBean userBean = UserInfoStore.getInstance().getUserBean();
                userBean.setAdult(isAdult(idCard) ? "1" : "0");
                // The user bean is updated and saved back, so the in-memory user matches the
                // preference value.
                UserInfoStore.getInstance().saveUserBean(userBean);
                if (LogUtil.SWITCH) {
                    System.out.println("save adult>>>" + (isAdult(idCard) ? "1" : "0"));
                }
                view.showSuccess();
                GameSDKRealNameListener mRealNameListener = GameConnectSDK.mRealNameListener;
                if (mRealNameListener != null){
                    String adult = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("adult", "");
                    String uid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("uid", "");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("adult",adult);
                        jsonObject.put("uid",uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mRealNameListener.onCallBack(true,jsonObject.toString());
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
            // For example, "ab" becomes "a*" and "abc" becomes "a*c". A one-character name passes
            // through unchanged.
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
            // The year in characters 6 to 9 plus 18, followed by the month and day in characters
            // 10 to 13, gives the 18th birthday. For example, 1999 and "1231" give "20171231", and
            // the result is true once the current time is after that day's start.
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
