/*
 * A component that GameApplication creates by class name and drives through the application lifecycle.
 */
package com.game.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface GameApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
