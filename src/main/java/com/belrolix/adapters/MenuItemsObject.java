package com.belrolix.adapters;

import android.content.Context;

/**
 * One dashboard menu entry: icon and title resources and the tag that identifies the entry.
 */
public class MenuItemsObject {

    private int icon;
    private int title;
    private int tag;

    public MenuItemsObject(int icon, int title, int tag) {
        this.icon = icon;
        this.title = title;
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getTag() {
        return tag;
    }

    public String getTitleString(Context context) {
        return context.getString(title);
    }
}
