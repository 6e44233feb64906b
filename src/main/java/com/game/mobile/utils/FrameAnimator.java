/*
 * Plays a sequence of drawable frames as the background of an ImageView, starting as soon as it is
 * constructed. Each frame is shown by a runnable posted with postDelayed on the view, and that
 * runnable posts the next one, so the frames run one after another on the view's thread with
 * frameDelay milliseconds between them. After the last index the chain either starts again at zero
 * or stops, and a listener that can be set at any time gets start, repeat, end and pause events.
 */
package com.game.mobile.utils;

import android.widget.ImageView;

/**
 * 类描述：for 帧动画.
 */

public class FrameAnimator {
  private ImageView imageView;
  private int[] frames;
  private int frameDelay;
  private int lastIndex;
  private boolean repeat;

  private boolean paused;
  private int pausedState;
  private int pausedFrame;

  private AnimationListener listener;

  public FrameAnimator(ImageView imageView, int[] frames, int frameDelay, boolean repeat) {
    this.imageView = imageView;
    this.frames = frames;
    this.frameDelay = frameDelay;
    lastIndex = frames.length - 1;
    this.repeat = repeat;

    // The first frame is not shown at once: it appears only after one frameDelay has passed.
    playFrame(0);
  }

  private void playFrame(final int index) {
    imageView.postDelayed(new Runnable() {
      @Override
      public void run() {

        // While paused is true the chain stops here and posts nothing more. The index that was due
        // to play is kept in pausedFrame.
        if (paused) {
          pausedState = 4;
          pausedFrame = index;
          if (listener != null) listener.onAnimationPause();
        } else {
          // onAnimationStart fires every time index 0 plays, so with repeat on it comes right
          // after each onAnimationRepeat.
          if (index == 0 && listener != null) listener.onAnimationStart();
          imageView.setBackgroundResource(frames[index]);

          if (index == lastIndex) {
            if (repeat) {
              if (listener != null) listener.onAnimationRepeat();
              playFrame(0);
            } else {
              if (listener != null) listener.onAnimationEnd();
            }
          } else {

            playFrame(index + 1);
          }
        }
      }
    }, frameDelay);
  }



  public void setAnimationListener(AnimationListener listener) {
    this.listener = listener;
  }

  public boolean isPaused() {
    return paused;
  }

  public interface AnimationListener {
    void onAnimationStart();

    void onAnimationRepeat();

    void onAnimationEnd();

    void onAnimationPause();
  }

}
