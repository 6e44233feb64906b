/*
 * Told the outcome of a real-name check; json carries adult and uid on success.
 */
package com.game.game.sdk;

public interface GameSDKRealNameListener {
    void onCallBack(boolean success, String json);
}
