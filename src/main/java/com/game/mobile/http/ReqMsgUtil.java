/*
 * Builds the request JSON of each server call: its uri and fields, plus the channel, device and uid
 * fields every request carries.
 */
package com.game.mobile.http;

import com.game.game.sdk.GameSDK;
import com.game.mobile.info.DeviceInfo;
import com.game.mobile.info.GameInfo;
import com.game.mobile.utils.sp.SpHelperUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqMsgUtil {
    private static ReqMsgUtil instance;

    public static ReqMsgUtil getInstance() {
        if (instance == null) {
            instance = new ReqMsgUtil();
        }
        return instance;
    }

    /**
     * fields is read as key, value pairs after the common keys. So login("a", "b") yields uri
     * /login, the channel, device and uid keys, then name = a and pwd = b.
     */
    private String build(String uri, Object... fields) {
        JSONObject json = new JSONObject();
        try {
            DeviceInfo device = DeviceInfo.getInstance();
            json.put("uri", uri);
            json.put("channel", GameInfo.getInstance().getChannel());
            json.put("sub_channel", GameInfo.getInstance().getSubChannel());
            // Read from preferences on each call, so it is empty before any uid has been stored.
            json.put("uid", SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("uid", ""));
            json.put("model", device.getDeviceModel());
            json.put("os", device.getDeviceOs());
            json.put("imei", device.getDeviceImei());
            json.put("oaid", device.getDeviceOaid());
            json.put("vaid", device.getDeviceVaid());
            json.put("aaid", device.getDeviceAaid());
            json.put("isp", device.getDeviceIsp());
            json.put("network", device.getDeviceNetwork());
            // Keys must be Strings and the count must be even; an odd count throws at fields[i +
            // 1], which the JSONException catch does not catch.
            for (int i = 0; i < fields.length; i += 2) {
                // Put after the common keys, so a field with the same name, such as uid, would
                // replace the common value.
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String register(String name, String pwd, String phone, String code, String realName, String idCard) {
        return build("/register", "name", name, "pwd", pwd, "phone", phone, "code", code,
                "real_name", realName, "id_card", idCard);
    }

    public String login(String name, String pwd) {
        return build("/login", "name", name, "pwd", pwd);
    }

    /**
     * order_id is the one saved in preferences, or empty when none is stored.
     */
    public String payResultQuery() {
        return build("/pay/result", "order_id",
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("order_id", ""));
    }

    public String getPhoneCode(String phone) {
        return build("/phone/code", "phone", phone);
    }

    /**
     * Requests with no fields of their own still carry every common key.
     */
    public String geticon() {
        return build("/icon");
    }

    public String putSDKError(String name, String message) {
        return build("/sdk/error", "name", name, "message", message);
    }

    public String certification(String name, String idCard) {
        return build("/certification", "real_name", name, "id_card", idCard);
    }

    public String pay(String name, float price, String extension, String serverId, String roleName, String productName, String roleId) {
        // price goes in as a number, not as text.
        return build("/pay", "name", name, "price", price, "extension", extension, "server_id", serverId,
                "role_name", roleName, "product_name", productName, "role_id", roleId);
    }

    public String getH5URL() {
        return build("/h5/url");
    }

    /**
     * Only the uri and the common keys; GamePlatform.requestConfig sends this.
     */
    public String sdkConfig() {
        return build("/sdk/config");
    }

    public String changePwd(String oldPwd, String newPwd) {
        return build("/changepwd", "old_pwd", oldPwd, "new_pwd", newPwd);
    }
}
