package com.galvomex.tiktokers.bean;

import java.util.List;

/**
 * The menu server's answer: the maker's apps, and the names of those that are new.
 */
public class ContentApp {
    public List<App> items;
    /**
     * These are app names, which the drawer compares with entry titles to decide which entries are
     * red.
     */
    public List<String> newItems;

    public List<App> getItems() {
        return items;
    }

    public List<String> getNewItems() {
        return newItems;
    }
}
