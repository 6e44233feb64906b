/*
 * Forwards game lifecycle, login, registration, payment and free-form key/value events to one
 * ADProxyListener that is built by class name at runtime. initPlugin must run before anything
 * else. Until it succeeds, every other method does nothing, because each one checks the shared
 * static impAD for null. Only the first successful initPlugin takes effect, and later calls leave
 * the existing instance in place.
 */
package com.game.mobile.thirdSDK;

import android.content.Context;

import com.game.mobile.utils.LogUtil;

import java.util.HashMap;

/**
 * 第三方渠道的 接口
 *
 */
public class ADCenter {

	/**
	 * Shared by every method in this class. It stays null if initPlugin was never called or if
	 * building the instance failed.
	 */
	private static ADProxyListener impAD;

	public static void common(String key, String value) {
		if (impAD != null) {
			impAD.common(key, value);
		}
	}

	public static void initComplete() {
		if (impAD != null) {
			impAD.initComplete();
		}
	}
	public static final void initPlugin(String pluginName) {
		if (impAD == null) {
			try {
				if (LogUtil.SWITCH) {
					System.out.println("init meiti----" + pluginName);
				}
				// The named class needs an accessible no-arg constructor. If it cannot be built,
				// the checked exceptions are printed and impAD stays null. A class that does not
				// implement ADProxyListener throws ClassCastException out of this method.
				impAD = (ADProxyListener) Class.forName(pluginName).newInstance();
				if (LogUtil.SWITCH) {
					System.out.println("meiti>>>" + impAD);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static final void onAppAttachCreate(Context c, HashMap<String,String> t) {
		if (impAD != null) {
			impAD.onAppAttachCreate(c, t);
		}
	}

	public static final void onCreate() {
		LogUtil.i("impAD "+(impAD==null));
		if (impAD != null) {
			LogUtil.i("impAD "+(impAD==null));
			impAD.onCreate();
		}
	}

	public static final void onDestroy() {
		if (impAD != null) {
			impAD.onDestroy();
		}
	}

	public static final void onLogin(String userId) {
		if (impAD != null) {
			impAD.onLogin(userId);
		}
	}

	public static final void onPause() {
		if (impAD != null) {
			impAD.onPause();
		}
	}

	public static final void onPay(String orderId, float price, boolean calBack, boolean success) {
		if (impAD != null) {
			impAD.onPay(orderId, price, calBack, success);
		}
	}

	public static final void onRegister(String userId, String type, boolean calBack) {
		if (impAD != null) {
			impAD.onRegister(userId, type, calBack);
		}
	}

	public static final void onResume() {
		if (impAD != null) {
			impAD.onResume();
		}
	}

	public static final void onStop() {
		if (impAD != null) {
			impAD.onStop();
		}
	}
	
	public static final void setRechargeNum(String num) {
		if (impAD != null) {
			impAD.setRechargeNum(num);
		}
	}
}
