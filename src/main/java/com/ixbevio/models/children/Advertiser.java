package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;

/**
 * The title is a transient cache of its attribute. The description is a plain field.
 */
public class Advertiser extends BaseAttributableModel {
    private transient String title;
    private String description;

    public String getTitle() {
        if (title == null) {
            title = getAttribute("title");
        }
        return title;
    }

    public String getDescription() {
        return description;
    }
}
