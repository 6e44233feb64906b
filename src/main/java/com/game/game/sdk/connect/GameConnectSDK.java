/*
 * Holds the listener the game registers to hear real-name results.
 */
package com.game.game.sdk.connect;

import com.game.game.sdk.GameSDKRealNameListener;

public class GameConnectSDK {
    public static GameSDKRealNameListener mRealNameListener;
}
