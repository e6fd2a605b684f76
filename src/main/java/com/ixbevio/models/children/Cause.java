/*
 * Models a cause whose title, description and image list come from the inherited attribute store
 * and are cached in transient fields, while progress and the helper count are plain fields.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;

public class Cause extends BaseAttributableModel {
    private transient String title;
    private transient String description;
    private transient String[] images;
    private Progress progress;
    private Long totalHelpersUsers;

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

    /**
     * Reads the whole image array from the single attribute key image and caches it.
     */
    public String[] getImages() {
        if (images == null) {
            images = getAttributeArray("image");
        }
        return images;
    }

    public void setImages(String[] images) {
        setAttributeArray("image", images);
        this.images = images;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public Long getTotalHelpersUsers() {
        return totalHelpersUsers;
    }

    public void setTotalHelpersUsers(Long totalHelpersUsers) {
        this.totalHelpersUsers = totalHelpersUsers;
    }

    /**
     * Picks the first image, or null when the array is missing or empty.
     */
    public String getImage() {
        String[] images = getImages();
        return images == null || images.length == 0 ? null : images[0];
    }

    /**
     * Null and zero both count as no helpers; only a positive total returns true.
     */
    public boolean hasHelpers() {
        Long helpers = getTotalHelpersUsers();
        return helpers != null && helpers > 0;
    }
}
