/*
 * Account login and registration screen. Both buttons send name and password through HttpApi off
 * the main thread; a status-0 LoginBean stores the user, reports to ADCenter, binds the socket
 * service, shows the float view, hands a GameToken to the game and closes the screen.
 */
package com.game.mobile.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.game.game.sdk.GameSDK;
import com.game.game.sdk.verify.GameToken;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.Processor.HttpCallResult;
import com.game.mobile.http.asyn.IdoInBackground;
import com.game.mobile.http.net.HttpApi;
import com.game.mobile.info.UserInfoManager;
import com.game.mobile.model.CommonBean;
import com.game.mobile.model.LoginBean;
import com.game.mobile.service.GameConnectSocketService;
import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.ui.activity.BaseActvity;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.ToastUtil2;
import com.game.mobile.utils.json.GsonUtil;
import com.game.mobile.utils.permission.XPermissionUtils;
import com.game.mobile.utils.sp.SpHelperUtil;

/**
 * The screen has no presenter: it validates the input, runs the request and handles the reply
 * itself. Both buttons share the one click handler.
 */
public class LoginActivity extends BaseActvity implements View.OnClickListener {

    /**
     * This code is passed to XPermissionUtils and comes back through onRequestPermissionsResult,
     * where it is matched to the listener.
     */
    private static final int REQUEST_CODE_PHONE_STATE = 1001;

    private EditText accountEt;
    private EditText pwdEt;
    private Button loginBtn;
    private Button registerBtn;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "game_activity_login"));
        accountEt = findViewById(ResUtil.getId(this, "account_et"));
        pwdEt = findViewById(ResUtil.getId(this, "pwd_et"));
        loginBtn = findViewById(ResUtil.getId(this, "login_btn"));
        loginBtn.setOnClickListener(this);
        registerBtn = findViewById(ResUtil.getId(this, "register_btn"));
        registerBtn.setOnClickListener(this);

        // The phone-state permission is asked for as soon as the screen opens. The outcome goes to
        // LoginActivityPermissionListener through onRequestPermissionsResult.
        XPermissionUtils.requestPermissions(this, REQUEST_CODE_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new LoginActivityPermissionListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so that XPermissionUtils can match request code 1001 and call
        // the listener that was registered in onCreate.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // The account name is trimmed but the password is not, so leading and trailing spaces
        // count as part of the password.
        String name = accountEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil2.show(this, getString(ResUtil.getStringId(this, "game_str_account_cannot_be_empty")));
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil2.show(this, getString(ResUtil.getStringId(this, "game_str_password_cannot_be_empty")));
        } else {
            // The button is told apart by identity. A tap on registerBtn registers, and any other
            // view using this listener logs in.
            request(name, pwd, v == registerBtn);
        }
    }

    private void request(final String name, final String pwd, final boolean register) {
        HttpUtils.getInstance().post(new IdoInBackground() {
            @Override
            public HttpCallResult doInBackground() {
                // This runs off the main thread. The same name and password go to either register
                // or login, depending on the flag captured from the click.
                return register ? new HttpApi().register(name, pwd) : new HttpApi().login(name, pwd);
            }
        }, new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String url, T bean) {
                LoginBean loginBean = (LoginBean) bean;
                // Status 0 is success. Any other status keeps the screen open and shows the
                // server's message, the same way a failed request does.
                if (loginBean.getStatus() == 0) {
                    onLoginSuccess(loginBean, name, register);
                } else {
                    ToastUtil2.show(LoginActivity.this, loginBean.getMsg());
                }
            }

            @Override
            public <T> void onFailed(String url, T bean) {
                // a failed reply is the parsed bean when the body was JSON, else its text
                ToastUtil2.show(LoginActivity.this, bean instanceof CommonBean ? ((CommonBean) bean).getMsg() : (String) bean);
            }
        }, LoginBean.class);
    }

    /**
     * The user is saved to UserInfoManager and preferences before the SDK is marked as logged in.
     * The game's onLoginResult and finish come last, so the game receives the token only after the
     * SDK state, the socket binding and the float view are in place.
     */
    private void onLoginSuccess(LoginBean loginBean, String name, boolean register) {
        LoginBean.UserBean user = loginBean.getUser();
        LogUtil.i((register ? "register" : "login") + " success uid = " + user.getUid());
        UserInfoManager.getInstance().saveLoginBean(user);
        SpHelperUtil sp = SpHelperUtil.getInstance(this);
        // The uid, the last used account name and the adult flag are kept in preferences so they
        // are still there on later launches.
        sp.put("uid", user.getUid());
        sp.put("last_username", name);
        sp.put("adult", user.getAdult());
        GameSDK.getInstance().setLogin(true);
        if (register) {
            // Only a registration reports the register event. Both paths then report a login, with
            // the whole LoginBean serialised as JSON.
            ADCenter.onRegister(user.getUid(), "register", true);
        }
        ADCenter.onLogin(GsonUtil.getInstance().toJson(loginBean));
        // The binding uses the SDK's stored context and connection rather than this activity,
        // which is finished a few lines later.
        GameConnectSocketService.bindService(GameSDK.getInstance().getContext(), GameSDK.getInstance().getServiceConnection());
        GameSDKUI.getInstance().showFloatView();
        // The game receives a successful GameToken carrying the uid and token that the server
        // returned.
        GameSDK.getInstance().getCallBack().onLoginResult(new GameToken(true, user.getUid(), user.getToken()));
        finish();
    }
}
