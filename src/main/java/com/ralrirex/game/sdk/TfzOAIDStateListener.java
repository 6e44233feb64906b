/*
 * Told whether the advertising ids were fetched and saved.
 */
package com.ralrirex.game.sdk;

public interface TfzOAIDStateListener {
    void OnOAIDResult(boolean success);
}
