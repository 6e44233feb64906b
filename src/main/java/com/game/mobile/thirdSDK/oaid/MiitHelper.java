/*
 * Asks the MdidSdkHelper SDK for the device advertising identifiers and passes them to a callback
 * as one JSON string. getDeviceIds starts the SDK with this object as its listener. The SDK
 * answers through OnSupport, which packs the support flag, OAID, VAID and AAID into JSON and hands
 * the string to the AppIdsUpdater given at construction.
 */
package com.game.mobile.thirdSDK.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取设备唯一识别码OAID
 */
public class MiitHelper implements IIdentifierListener {

  private AppIdsUpdater _listener;

  public MiitHelper(AppIdsUpdater callback) {
    _listener = callback;
  }

  private int CallFromReflect(Context ctx) {
    // The int returned by InitSdk is only logged by getDeviceIds. The identifiers themselves
    // arrive later through OnSupport.
    return MdidSdkHelper.InitSdk(ctx, true, this);
  }

  @Override
  public void OnSupport(boolean isSupport, IdSupplier _supplier) {
    // A null supplier ends the call with no callback, so the updater is never told about this
    // attempt.
    if (_supplier == null) {
      return;
    }
    String oaid = _supplier.getOAID();
    String vaid = _supplier.getVAID();
    String aaid = _supplier.getAAID();
    JSONObject json = new JSONObject();
    try {
      json.put("support", isSupport);
      json.put("OAID", oaid);
      json.put("VAID", vaid);
      json.put("AAID", aaid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (_listener != null) {
      _listener.OnIdsAvalid(json.toString());
    }
  }

  public void getDeviceIds(Context cxt) {
    int errCode = CallFromReflect(cxt);
    Log.i(this.getClass().getSimpleName(), "return value: " + errCode);
  }

  public interface AppIdsUpdater {
    void OnIdsAvalid(String ids);
  }
}
