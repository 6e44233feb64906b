/*
 * The game's callback for init, login, logout, pay and exit results.
 */
package com.game.game.sdk.connect;

import com.game.game.sdk.verify.GameToken;

public interface GameSDKCallBack {
    void onExit();

    void onInitResult(int code);

    void onLoginResult(GameToken gameToken);

    void onLogoutResult(int code);

    void onPayResult(int code);
}
