/*
 * Resizes the content view of a full-screen Activity so that it stays above the soft keyboard. A
 * global layout listener on the first child of android.R.id.content compares the visible window
 * height with the root view height after each layout. When the window shrinks by more than a
 * quarter, the child's height is set to the visible height. Otherwise the full height is restored
 * and the navigation bar is hidden again. The instance lives only through that listener.
 */
package com.game.swlsdk;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

  // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

  public static void assistActivity (Activity activity) {
    new AndroidBug5497Workaround(activity);
  }

  private Activity mActivity;
  private View mChildOfContent;
  /**
   * Starts at 0, so the first layout pass always differs and sets the child height.
   */
  private int usableHeightPrevious;
  private FrameLayout.LayoutParams frameLayoutParams;

  private AndroidBug5497Workaround(Activity activity) {
    mActivity = activity;
    FrameLayout content = activity.findViewById(android.R.id.content);
    mChildOfContent = content.getChildAt(0);
    // Only the first child of the content frame is watched and resized, so the Activity's content
    // view must already be set.
    mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        possiblyResizeChildOfContent();
      }
    });
    frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
  }

  private int computeUsableHeight() {
    Rect r = new Rect();
    mChildOfContent.getWindowVisibleDisplayFrame(r);
    // Returns the height of the visible window frame, which shrinks when the keyboard covers part
    // of the window.
    return (r.bottom - r.top);
  }

  private void possiblyResizeChildOfContent() {
    int usableHeightNow = computeUsableHeight();
    if (usableHeightNow != usableHeightPrevious) {
      int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
      int heightDifference = usableHeightSansKeyboard - usableHeightNow;
      // For example, with a root height of 2000 and a visible height of 1200, the difference of
      // 800 is more than 500, so the height becomes 1200. A visible height of 1900 gives 100, so
      // the height goes back to 2000.
      if (heightDifference > (usableHeightSansKeyboard / 4)) {
        // keyboard probably just became visible
        frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
      } else {
        // keyboard probably just became hidden
        frameLayoutParams.height = usableHeightSansKeyboard;
        // The navigation bar is hidden again only on the branch that restores the full height.
        hideNavigationNar();
      }
      mChildOfContent.requestLayout();
      usableHeightPrevious = usableHeightNow;
    }
  }

  public void hideNavigationNar() {
    try {
      // Versions between HONEYCOMB and KITKAT, not including either, only hide navigation. KITKAT
      // and later use sticky immersive flags so the bars stay hidden after a swipe. Exceptions are
      // ignored.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
    } catch (Exception ex) {
    }
  }

}
