/*
 * Models a benefit with attribute-backed display text and images, plus plain fields for tiers,
 * locations, level and the active flag. Attribute-backed getters look their key up once and cache
 * it in a transient field, and setters write the attribute before updating the cache. Derived
 * views build on these: a header image falling back to the main image, a disabled image name, the
 * active tiers and a level check against a user level. A missing level falls back to Level.ONE and
 * a missing active flag to true.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;
import com.ixbevio.utils.AttributeUtils;
import com.ixbevio.utils.CollectionUtils;
import com.ixbevio.utils.URLUtils;

public class Benefit extends BaseAttributableModel {
    private Boolean active;
    private String description;
    private Tier[] tiers;
    private Location[] locations;
    private Level level;
    /**
     * Transient caches of attribute values, skipped by Java serialization; a null entry triggers a
     * fresh lookup on the next get.
     */
    private transient String formIcon;
    private transient String formTitle;
    private transient String action;
    private transient String image;
    private transient String imageSmall;
    private transient String imageHeader;
    private transient String imageDisable;
    private transient String title;
    private transient String subtitle;

    public String getTitle() {
        if (title == null) {
            title = getAttribute("brand");
        }
        return title;
    }

    public void setTitle(String title) {
        setAttribute("brand", title);
        this.title = title;
    }

    public String getSubtitle() {
        if (subtitle == null) {
            subtitle = getAttribute("view.subtitle");
        }
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        setAttribute("view.subtitle", subtitle);
        this.subtitle = subtitle;
    }

    public String getAction() {
        if (action == null) {
            action = getAttribute("action");
        }
        return action;
    }

    public void setAction(String action) {
        setAttribute("action", action);
        this.action = action;
    }

    public String getFormTitle() {
        if (formTitle == null) {
            formTitle = getAttribute("form.title");
        }
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        setAttribute("form.title", formTitle);
        this.formTitle = formTitle;
    }

    public String getFormIcon() {
        if (formIcon == null) {
            formIcon = getAttribute("form.icon");
        }
        return formIcon;
    }

    public void setFormIcon(String formIcon) {
        setAttribute("form.icon", formIcon);
        this.formIcon = formIcon;
    }

    public String getImage() {
        if (image == null) {
            image = getAttribute("image");
        }
        return image;
    }

    /**
     * Clearing imageDisable forces the disabled name to be rebuilt from the new image.
     */
    public void setImage(String image) {
        setAttribute("image", image);
        this.image = image;
        this.imageDisable = null;
    }

    public String getImageSmall() {
        if (imageSmall == null) {
            imageSmall = getAttribute("image.small");
        }
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        setAttribute("image.small", imageSmall);
        this.imageSmall = imageSmall;
    }

    public String getImageHeader() {
        if (imageHeader == null) {
            imageHeader = getAttribute("image.header");
        }
        return imageHeader;
    }

    public void setImageHeader(String imageHeader) {
        setAttribute("image.header", imageHeader);
        this.imageHeader = imageHeader;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Tier[] getTiers() {
        return tiers;
    }

    public void setTiers(Tier[] tiers) {
        this.tiers = tiers;
    }

    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    public Level getLevel() {
        return level != null ? level : Level.ONE;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * A null flag counts as active, so only an explicit false marks the benefit inactive.
     */
    public Boolean isActive() {
        return active == null ? true : active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Passes the inherited attributes straight to AttributeUtils; none of this class's cached
     * fields are involved.
     */
    public Attribute[] getFormAttributes() {
        return AttributeUtils.getFormAttributes(attributes);
    }

    public String getImageForHeader() {
        String header = getImageHeader();
        return header == null ? getImage() : header;
    }

    /**
     * Appends _disable to the image's base name unless it already ends that way, e.g. gift becomes
     * gift_disable while gift_disable is kept. replace swaps every occurrence of the base name in
     * the URL. A null image yields null, and the result stays cached until setImage resets it.
     */
    public String getImageDisable() {
        if (imageDisable != null) {
            return imageDisable;
        }
        imageDisable = getImage();
        if (imageDisable == null) {
            return imageDisable;
        }

        String baseName = URLUtils.getBaseName(imageDisable);
        if (baseName != null && !baseName.endsWith("_disable")) {
            imageDisable = imageDisable.replace(baseName, baseName + "_disable");
        }
        return imageDisable;
    }

    /**
     * Returns true as soon as one tier reports per-step. Every array element must be non-null
     * because each one is dereferenced.
     */
    public boolean isPerStep() {
        Tier[] tiers = getTiers();
        if (tiers == null || tiers.length < 1) {
            return false;
        }
        for (Tier tier : tiers) {
            if (tier.isPerStep()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLocations() {
        Location[] locations = getLocations();
        return locations != null && locations.length > 0;
    }

    /**
     * A null user level is treated as 1 and compared with the id of this benefit's level, e.g. a
     * benefit at level id 2 passes for user level 3 but not for null.
     */
    public boolean isLevel(Long level) {
        int levelBenefit = getLevel().getId().intValue();
        return (level != null ? level.intValue() : 1) >= levelBenefit;
    }

    /**
     * Returns a new empty array for null or empty tiers instead of null, so callers can iterate
     * the result directly.
     */
    public Tier[] getActiveTiers() {
        return tiers == null || tiers.length < 1
                ? new Tier[0]
                : CollectionUtils.filter(Tier.class, tiers, new CollectionUtils.Predicate<Tier>() {
            @Override
            public boolean test(Tier tier) {
                return tier.isActive();
            }
        });
    }

    /**
     * Adds a type check so only another Benefit can match, then leaves the rest of the comparison
     * to the parent.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof Benefit) && super.equals(o);
    }
}
