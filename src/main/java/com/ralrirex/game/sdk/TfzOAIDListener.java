/*
 * Fetches the device's advertising ids and saves them, telling the state listener how it went.
 */
package com.ralrirex.game.sdk;

public interface TfzOAIDListener {
    void getAndSaveOAID(TfzOAIDStateListener tfzOAIDStateListener);
}
