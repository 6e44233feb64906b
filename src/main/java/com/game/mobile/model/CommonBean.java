/*
 * Common server answer: status (0 = success), message and an optional url.
 */
package com.game.mobile.model;

public class CommonBean {
    private int status;
    private String msg;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

}
