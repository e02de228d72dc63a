package com.ralsalia.calculator.entity;

/**
 * One row of the more-apps list.
 */
public class MoreAppItem {

    private String appName;
    private String packageName;
    /**
     * Address of the logo image.
     */
    private String logo;
    /**
     * Where the app is offered when it is not installed.
     */
    private String url;
    /**
     * Whether the user has opened the item; until then the row shows a dot.
     */
    private boolean open;

    public MoreAppItem(String appName, String packageName, String logo, String url, boolean open) {
        this.appName = appName;
        this.packageName = packageName;
        this.logo = logo;
        this.url = url;
        this.open = open;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOpen() {
        return open;
    }
}
