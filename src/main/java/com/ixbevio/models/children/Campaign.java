/*
 * Models a campaign whose texts, images, colours, link and code are read from the inherited
 * attribute store and cached in transient fields. Liked, type, advertiser and a separate campaign
 * description are plain fields. Setters write the attribute and then the cache, and setImage also
 * clears the derived thumbnail. Two accessors combine values: the thumbnail URL is built from the
 * image URL, and the best title prefers the advertiser's own text over the campaign title.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;
import com.ixbevio.utils.URLUtils;

public class Campaign extends BaseAttributableModel {
    private Boolean liked;
    /**
     * Plain field reached only through get/setCampaignDescription; getDescription and
     * setDescription use the description attribute, cached in descriptionAttribute, instead.
     */
    private String description;
    private Type type;
    private Advertiser advertiser;
    /**
     * Transient caches of attribute values, skipped by Java serialization; a null entry makes the
     * next get read the attribute again.
     */
    private transient String descriptionAttribute;
    private transient String image;
    private transient String imageThumbnail;
    private transient String imageCover;
    private transient String sliderTitle;
    private transient String colorTextFooter;
    private transient String colorTextHeader;
    private transient String url;
    private transient String code;
    private transient String title;

    public String getUrl() {
        if (url == null) {
            url = getAttribute("url");
        }
        return url;
    }

    public void setUrl(String url) {
        setAttribute("url", url);
        this.url = url;
    }

    public String getCode() {
        if (code == null) {
            code = getAttribute("code");
        }
        return code;
    }

    public void setCode(String code) {
        setAttribute("code", code);
        this.code = code;
    }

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
        if (descriptionAttribute == null) {
            descriptionAttribute = getAttribute("description");
        }
        return descriptionAttribute;
    }

    public void setDescription(String description) {
        setAttribute("description", description);
        this.descriptionAttribute = description;
    }

    public String getImage() {
        if (image == null) {
            image = getAttribute("image");
        }
        return image;
    }

    /**
     * Clearing imageThumbnail makes the next getImageThumbnail derive its name from the new image.
     */
    public void setImage(String image) {
        setAttribute("image", image);
        this.image = image;
        this.imageThumbnail = null;
    }

    public String getImageCover() {
        if (imageCover == null) {
            imageCover = getAttribute("image_cover");
        }
        return imageCover;
    }

    public void setImageCover(String imageCover) {
        setAttribute("image_cover", imageCover);
        this.imageCover = imageCover;
    }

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

    public String getCampaignDescription() {
        return description;
    }

    public void setCampaignDescription(String description) {
        this.description = description;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Advertiser getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(Advertiser advertiser) {
        this.advertiser = advertiser;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Prefixes the image's base name with TN_, e.g. base name banner becomes TN_banner, and
     * replace affects every occurrence of the base name in the URL. A null image returns null. If
     * URLUtils finds no base name, the unchanged image URL is cached and returned.
     */
    public String getImageThumbnail() {
        if (imageThumbnail != null) {
            return imageThumbnail;
        }
        imageThumbnail = getImage();
        if (imageThumbnail == null) {
            return imageThumbnail;
        }

        String baseName = URLUtils.getBaseName(imageThumbnail);
        if (baseName != null) {
            imageThumbnail = imageThumbnail.replace(baseName, "TN_" + baseName);
        }
        return imageThumbnail;
    }

    /**
     * Tries the advertiser's title, then the advertiser's description, then this campaign's title
     * attribute; with no advertiser it goes straight to the campaign title.
     */
    public String getBestTitle() {
        String advertiserTitle = null;
        Advertiser ad = getAdvertiser();
        if (ad != null) {
            advertiserTitle = ad.getTitle();
            if (advertiserTitle == null) {
                advertiserTitle = ad.getDescription();
            }
        }
        return advertiserTitle == null ? getTitle() : advertiserTitle;
    }

    @SuppressWarnings("unused")
    public enum Type {
        PAID(1),
        FREE(2),
        LEAD(3);

        private Integer id;

        Type(Integer id) {
            this.id = id;
        }

        public Integer getId() {
            return id;
        }

        /**
         * Matches on the numeric id and is never true for null, e.g. FREE.isEquals(null) is false.
         */
        public boolean isEquals(Type type) {
            return type != null && id.equals(type.id);
        }

        /**
         * Prints the lower-case name, e.g. LEAD as lead.
         */
        @Override
        public String toString() {
            return super.name().toLowerCase();
        }

    }

}
