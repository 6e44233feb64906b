/*
 * Login result handed to the game: success flag, user id and session token.
 */
package com.game.game.sdk.verify;

public class GameToken {
    private boolean suc;
    private String uid;
    private String token;

    public GameToken(boolean suc, String uid, String token) {
        this.suc = suc;
        this.uid = uid;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
