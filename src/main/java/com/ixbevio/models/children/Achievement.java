/*
 * Models an achievement whose display fields live in the inherited attribute store, while
 * progress, the new flag and a plain description are ordinary fields. Each attribute-backed getter
 * reads its key once and caches the value in a transient field. Each setter writes the attribute
 * first and then the cache, so the two stay in step. The disabled image is derived from the normal
 * image URL and is cleared whenever the image changes. A nested Condition carries the goal
 * condition type.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;
import com.ixbevio.models.parents.BaseModel;
import com.ixbevio.utils.URLUtils;

public class Achievement extends BaseAttributableModel {
    private Integer progress;
    private Boolean isNew;
    private String description;
    /**
     * Transient caches of attribute values, skipped by Java serialization; a null cache means the
     * key is looked up again on the next get.
     */
    private transient Long goal;
    private transient Condition condition;
    private transient String imageDisable;
    private transient String image;
    private transient String title;
    private transient String subtitle;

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

    public String getSubtitle() {
        if (subtitle == null) {
            subtitle = getAttribute("description");
        }
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        setAttribute("description", subtitle);
        this.subtitle = subtitle;
    }

    public String getImage() {
        if (image == null) {
            image = getAttribute("image");
        }
        return image;
    }

    public void setImage(String image) {
        setAttribute("image", image);
        this.image = image;
        this.imageDisable = null;
    }

    public Long getGoal() {
        if (goal == null) {
            goal = getAttributeLong("goal");
        }
        return goal;
    }

    public void setGoal(Long goal) {
        setAttributeLong("goal", goal);
        this.goal = goal;
    }

    public Condition getCondition() {
        if (condition == null) {
            condition = getAttributeModel("goal_conditions", Condition.class);
        }
        return condition;
    }

    public void setCondition(Condition condition) {
        setAttributeModel("goal_conditions", condition);
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getProgress() {
        return progress != null ? progress : 0;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Boolean getNew() {
        return isNew != null ? isNew : false;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    /**
     * Counts any non-null progress, including an explicit 0, whereas getProgress maps null to 0,
     * so getProgress() returning 0 does not tell the two cases apart.
     */
    public boolean iAmNewOrInProgress() {
        return (isNew != null && isNew) || progress != null;
    }

    /**
     * Builds the name by cutting the last two characters off the base name and appending _disable,
     * e.g. base name star01 becomes star_disable. The base name must be at least two characters
     * long, and replace swaps every occurrence of it in the URL. A null image yields null, and the
     * result stays cached until setImage clears it.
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
        if (baseName != null) {
            imageDisable = imageDisable.replace(baseName, baseName.substring(0, baseName.length() - 2) + "_disable");
        }
        return imageDisable;
    }

    public static final class Condition extends BaseModel {
        private Type type;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        @SuppressWarnings("unused")
        public enum Type {
            DONATE(1),
            INVITE(2),
            PLAY(3),
            DAILY_SESSION(4);

            private Integer id;

            Type(Integer id) {
                this.id = id;
            }

            public Integer getId() {
                return id;
            }

            /**
             * Matches on the numeric id and is false for null rather than comparing enum identity.
             */
            public boolean isEquals(Type type) {
                return type != null && id.equals(type.id);
            }

            @Override
            public String toString() {
                // Prints the lower-case constant name, e.g. DAILY_SESSION as daily_session.
                return super.name().toLowerCase();
            }
        }
    }


}
