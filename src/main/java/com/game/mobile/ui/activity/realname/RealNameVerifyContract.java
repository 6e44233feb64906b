/*
 * The same contract as RealNameContract under the name RealNameVerifyPresenter uses; its View and
 * Presenter are the inherited nested interfaces.
 */
package com.game.mobile.ui.activity.realname;

public interface RealNameVerifyContract extends RealNameContract {
}
