/*
 * Common view contract: the presenter registers itself on its view through setPresenter.
 */
package com.game.mobile.ui.activity;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
