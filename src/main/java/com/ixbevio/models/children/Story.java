/*
 * Story model whose display fields (website URL, title, image, slider title, header and footer
 * colors) come from the attribute store with lazy caching. Description and viewed are plain
 * fields. getImageThumbnail derives a thumbnail URL from the image by adding a "TN_" prefix to the
 * file's base name.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;
import com.ixbevio.utils.URLUtils;

public class Story extends BaseAttributableModel {

    /**
     * The URL is stored under the attribute key "url_website".
     */
    private transient String url;
    public String getUrl() {
        if (url == null) {
            url = getAttribute("url_website");
        }
        return url;
    }
    public void setUrl(String url) {
        setAttribute("url_website", url);
        this.url = url;
    }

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
     * Filled only by getImageThumbnail; there is no setter, and setImage does not clear it, so
     * once computed it keeps the value derived from the image read at that time.
     */
    private transient String imageThumbnail;

    private transient String sliderTitle;
    public String getSliderTitle() {
        if (sliderTitle == null) {
            sliderTitle = getAttribute("slider_title");
        }
        return sliderTitle;
    }
    public void setSliderTitle(String sliderTitle) {
        setAttribute("slider_title", sliderTitle);
        this.sliderTitle = sliderTitle;
    }

    /**
     * The header color is stored under "color_header" and the footer color under "color_footer".
     */
    private transient String colorTextHeader;
    public String getColorTextHeader() {
        if (colorTextHeader == null) {
            colorTextHeader = getAttribute("color_header");
        }
        return colorTextHeader;
    }
    public void setColorTextHeader(String colorTextHeader) {
        setAttribute("color_header", colorTextHeader);
        this.colorTextHeader = colorTextHeader;
    }

    private transient String colorTextFooter;
    public String getColorTextFooter() {
        if (colorTextFooter == null) {
            colorTextFooter = getAttribute("color_footer");
        }
        return colorTextFooter;
    }
    public void setColorTextFooter(String colorTextFooter) {
        setAttribute("color_footer", colorTextFooter);
        this.colorTextFooter = colorTextFooter;
    }

    private String description;
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    private Boolean viewed;
    public Boolean getViewed() {
        return viewed;
    }
    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    /**
     * String.replace changes every occurrence of the base name in the URL. Example: if getBaseName
     * gives "cat.jpg" for ".../cat.jpg", the result is ".../TN_cat.jpg". When no base name is
     * found, the plain image URL is cached and returned.
     */
    public String getImageThumbnail() {
        if (imageThumbnail != null) return imageThumbnail;

        imageThumbnail = getImage();
        // A missing image returns null and leaves the cache empty, so a later call tries again.
        if (imageThumbnail == null) return imageThumbnail;

        String baseName = URLUtils.getBaseName(imageThumbnail);
        if (baseName != null) {
            imageThumbnail = imageThumbnail.replace(baseName, "TN_"+ baseName);
        }
        return imageThumbnail;
    }

}
