/*
 * Application class that does nothing beyond running GameApplication's onCreate.
 */
package com.game.swlsdk;

import com.game.game.sdk.GameApplication;

public class BaseApplication extends GameApplication {
  @Override
  public void onCreate ( ) {
    super.onCreate();
  }
}
