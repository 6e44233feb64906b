/*
 * Base activity of the SDK screens and of the game's own activity. It is a support
 * FragmentActivity, so support fragments and dialogs can be shown on it.
 */
package com.game.mobile.ui.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActvity extends FragmentActivity {
}
