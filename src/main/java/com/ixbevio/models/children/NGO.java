/*
 * NGO model. The title, description and image come from the attribute store with lazy caching,
 * while the active flag and the causes array are plain serialized fields.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;

/**
 * Fields:
 * - causes[]
 */
public class NGO extends BaseAttributableModel {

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

    private transient String description;
    public String getDescription() {
        if (description == null) {
            description = getAttribute("description");
        }
        return description;
    }
    public void setDescription(String description) {
        setAttribute("description", description);
        this.description = description;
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
     * A missing value counts as active.
     */
    private Boolean active;
    public Boolean isActive() {
        return active == null ? true : active;
    }
    public void setActive(Boolean active) {
        this.active = active;
    }

    private Cause[] causes;
    public Cause[] getCauses() {
        return causes;
    }
    public void setCauses(Cause[] causes) {
        this.causes = causes;
    }

    /**
     * Returns the first cause. The causes array must be non-null and non-empty, or this throws.
     */
    public Cause getCause() {
        return causes[0];
    }

}
