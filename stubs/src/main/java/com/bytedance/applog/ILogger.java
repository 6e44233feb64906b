/*
 * Stand-in for the ad reporting SDK (AppLog): the log sink a game may set on InitConfig.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
