/*
 * Stand-in for the ad reporting SDK (AppLog): the init settings, kept as given and readable back.
 */
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    /**
     * These settings are only stored. Nothing in this stub reads appName, uriConfig or the play,
     * ab and auto flags back, whereas the real SDK applies them at init.
     */
    private String appName;
    private int uriConfig;
    private boolean enablePlay;
    private boolean abEnable;
    private boolean autoStart;
    private boolean autoActive;
    private ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoActive(boolean autoActive) {
        this.autoActive = autoActive;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
