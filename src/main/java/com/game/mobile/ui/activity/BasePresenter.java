/*
 * Common presenter contract: start is called once the view is ready.
 */
package com.game.mobile.ui.activity;

public interface BasePresenter {
    void start();
}
