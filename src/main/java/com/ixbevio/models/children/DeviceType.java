/*
 * Carries the screen width and height as boxed Integers. Both have setters only, with no getters
 * in this class.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

/**
 * Screen size in pixels.
 */
public class DeviceType extends BaseModel {
    private Integer resolutionWidth;
    private Integer resolutionHeight;

    public void setResolutionWidth(Integer resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public void setResolutionHeight(Integer resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }
}
