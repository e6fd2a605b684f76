/*
 * Models a game with attribute-backed texts, images, contact details and start and end dates.
 * Price, experience, type, locations, level, the won flag and an integer active flag are plain
 * fields. Attribute-backed getters read their key once and cache it in a transient field, and
 * setters write the attribute and then the cache. Several properties use attribute keys that
 * differ from their names, such as image_cover for the image and reedem_info for the disclaimer.
 * Defaults keep callers from seeing null for active, won and level, and getWinnedKey builds a
 * session key tied to the game id.
 */
package com.ixbevio.models.children;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.parents.BaseAttributableModel;

import java.util.Date;

public class Game extends BaseAttributableModel {
    private String description;
    private Integer experience;
    private Double price;
    private Type type;
    private Location[] locations;
    /**
     * Stored as 1 or 0 rather than a Boolean; any other value reads as inactive.
     */
    private Integer active;
    /**
     * Transient caches of attribute values, skipped by Java serialization; a null entry makes the
     * next get consult the attributes again.
     */
    private transient String title;
    private transient String subtitle;
    private transient String image;
    private transient String imageSmall;
    private transient String disclaimer;
    private transient String contactMessage;
    private transient String contactWhatsapp;
    private transient String contactPhone;
    private transient String contactEmail;
    private transient String action;
    private transient Date startTime;
    private transient Date endTime;
    private Boolean winned;
    private Level level;

    public Game() {
    }

    /**
     * Sets only the inherited id; every other field stays null until filled.
     */
    public Game(Long id) {
        this.id = id;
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

    public String getSubtitle() {
        if (subtitle == null) {
            subtitle = getAttribute("subtitle");
        }
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        setAttribute("subtitle", subtitle);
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

    /**
     * The main image is stored under image_cover, not image.
     */
    public String getImage() {
        if (image == null) {
            image = getAttribute("image_cover");
        }
        return image;
    }

    public void setImage(String image) {
        setAttribute("image_cover", image);
        this.image = image;
    }

    /**
     * The small image maps to the image_button key.
     */
    public String getImageSmall() {
        if (imageSmall == null) {
            imageSmall = getAttribute("image_button");
        }
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        setAttribute("image_button", imageSmall);
        this.imageSmall = imageSmall;
    }

    public String getDisclaimer() {
        if (disclaimer == null) {
            disclaimer = getAttribute("reedem_info");
        }
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        setAttribute("reedem_info", disclaimer);
        this.disclaimer = disclaimer;
    }

    /**
     * Dates go through the date attribute helpers under starting_date and ending_date; a missing
     * date stays null and is looked up again on each call.
     */
    public Date getStartTime() {
        if (startTime == null) {
            startTime = getAttributeDate("starting_date");
        }
        return startTime;
    }

    public void setStartTime(Date startTime) {
        setAttributeDate("starting_date", startTime);
        this.startTime = startTime;
    }

    public Date getEndTime() {
        if (endTime == null) {
            endTime = getAttributeDate("ending_date");
        }
        return endTime;
    }

    public void setEndTime(Date endTime) {
        setAttributeDate("ending_date", endTime);
        this.endTime = endTime;
    }

    public String getContactMessage() {
        if (contactMessage == null) {
            contactMessage = getAttribute("contact_message");
        }
        return contactMessage;
    }

    public void setContactMessage(String contactMessage) {
        setAttribute("contact_message", contactMessage);
        this.contactMessage = contactMessage;
    }

    public String getContactWhatsapp() {
        if (contactWhatsapp == null) {
            contactWhatsapp = getAttribute("contact_whatsapp");
        }
        return contactWhatsapp;
    }

    public void setContactWhatsapp(String contactWhatsapp) {
        setAttribute("contact_whatsapp", contactWhatsapp);
        this.contactWhatsapp = contactWhatsapp;
    }

    public String getContactPhone() {
        if (contactPhone == null) {
            contactPhone = getAttribute("contact_phone");
        }
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        setAttribute("contact_phone", contactPhone);
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        if (contactEmail == null) {
            contactEmail = getAttribute("contact_email");
        }
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        setAttribute("contact_email", contactEmail);
        this.contactEmail = contactEmail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getExperience() {
        return experience;
    }

    public void setExperience(Integer experience) {
        this.experience = experience;
    }

    /**
     * True only when the stored value is exactly 1; null or 0 give false.
     */
    public Boolean getActive() {
        return Integer.valueOf(1).equals(active);
    }

    /**
     * Null and false both store 0, so setActive(null) makes the game inactive.
     */
    public void setActive(Boolean active) {
        this.active = Boolean.TRUE.equals(active) ? 1 : 0;
    }

    /**
     * A null flag reads as not won.
     */
    public boolean isWinned() {
        return winned != null && winned;
    }

    public void setWinned(Boolean winned) {
        this.winned = winned;
    }

    /**
     * Falls back to Level.EMPTY when no level is set.
     */
    public Level getLevel() {
        return level != null ? level : Level.EMPTY;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    public boolean hasLocations() {
        Location[] locations = getLocations();
        return locations != null && locations.length > 0;
    }

    /**
     * Only the phone number decides; a game with just an email or WhatsApp contact reports false.
     */
    public boolean hasContact() {
        return getContactPhone() != null;
    }

    /**
     * Joins the GameSpecialWin key, a dot and the id, e.g. id 42 gives the key followed by .42. A
     * null id is rendered as the text null.
     */
    public String getWinnedKey() {
        return AppSession.Key.GameSpecialWin + "." + id;
    }

    /**
     * Requires another Game before deferring to the parent's comparison.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof Game) && super.equals(o);
    }

    /**
     * Each type carries a numeric id and a quantity; JACKPOT has id 1 and quantity 3, and its
     * toString prints jackpot.
     */
    public enum Type {
        JACKPOT(1, 3);

        private final int id;
        private final int quantity;

        Type(int id, int quantity) {
            this.id = id;
            this.quantity = quantity;
        }

        public int getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        @Override
        public String toString() {
            return super.name().toLowerCase();
        }
    }
}
