/*
 * Interest that a user can choose. The title and image are attribute-backed and cached lazily on
 * first read, while the selected flag exists only on the client.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;

public class Interest extends BaseAttributableModel {

    private transient String title;
    public String getTitle() {
        if (title == null) {
            title = getAttribute("title");
        }
        return title;
    }
    public void setTitle(String title) {
        setAttribute("title", title);
        this.title = title;
    }

    private transient String image;
    public String getImage() {
        if (image == null) {
            image = getAttribute("image");
        }
        return image;
    }
    public void setImage(String image) {
        setAttribute("image", image);
        this.image = image;
    }

    /**
     * Transient and not attribute-backed, so it is never serialized. An unset or null value reads
     * as false, and that false is stored back into the field.
     */
    private transient Boolean selected;
    public Boolean isSelected() {
        if (selected == null) {
            selected = false;
        }
        return selected;
    }
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

}
