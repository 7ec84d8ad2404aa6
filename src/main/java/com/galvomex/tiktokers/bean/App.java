package com.galvomex.tiktokers.bean;

import java.util.List;

/**
 * One of the maker's apps as the menu server lists it; the field names are the JSON keys.
 */
public class App implements Comparable<App> {
    public int id;
    public String appName;
    public String urlIcon;
    public String urlBanner;
    public String googlePlayId;
    public boolean interstitialEnable;
    /**
     * The field name is the JSON key, so renaming it stops the menu's value from being read.
     */
    public List<Integer> bannnersToShow;

    public int getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getGooglePlayId() {
        return googlePlayId;
    }

    public boolean isInterstitialEnable() {
        return interstitialEnable;
    }

    public List<Integer> getBannnersToShow() {
        return bannnersToShow;
    }

    @Override
    public int compareTo(App other) {
        // Sorting is case-sensitive, as String.compareTo is, and a null appName throws.
        return appName.compareTo(other.appName);
    }
}
