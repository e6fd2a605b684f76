/*
 * Gift model. Most of its display and contact values are kept in an attribute store from the
 * parent class. Each one is read once into a transient field and cached there, and each setter
 * writes to both the store and the cache. Status, type, duration, friends and locations are plain
 * serialized fields. getTime works out the time left from a start date kept per gift in AppSession
 * plus the duration. isActive combines type, code, status and that remaining time to decide
 * whether the gift can still be used.
 */
package com.ixbevio.models.children;

import com.google.gson.annotations.SerializedName;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.parents.BaseAttributableModel;
import com.ixbevio.models.parents.BaseModel;

import java.util.Date;

public class Gift extends BaseAttributableModel {

    /**
     * Links the user who gave the gift (origin) to the user who redeemed it (redeemer); either one
     * may be null.
     */
    public static final class Friends extends BaseModel {
        private User origin;
        private User redeemer;

        public User getOrigin() {
            return origin;
        }

        public void setOrigin(User origin) {
            this.origin = origin;
        }

        public User getRedeemer() {
            return redeemer;
        }

        public void setRedeemer(User redeemer) {
            this.redeemer = redeemer;
        }
    }

    /**
     * Numeric ids 1 to 3 identify each kind of gift; isEquals compares these ids instead of enum
     * identity.
     */
    public enum Type {
        FOR_TIME(1),
        FOREVER(2),
        COIN_CHEST(3);

        private Integer id;

        Type(Integer id) {
            this.id = id;
        }

        public Integer getId() {
            return id;
        }

        /**
         * A null argument gives false. Otherwise two constants are equal only when their Integer
         * ids are equal, so FOREVER.isEquals(FOREVER) is true.
         */
        public boolean isEquals(Type type) {
            if (type == null) return false;
            return id.equals(type.id);
        }

        /**
         * Gives the lowercase constant name, so COIN_CHEST becomes "coin_chest".
         */
        @Override
        public String toString() {
            return super.name().toLowerCase();
        }
    }

    /**
     * Lifecycle ids run from 1 (ACTIVE) to 5 (REASSIGNED). isActive accepts only SENT or a missing
     * status.
     */
    public enum Status {
        ACTIVE(1),
        SENT(2),
        EXPIRED(3),
        REDEEMED(4),
        REASSIGNED(5);

        private final int id;

        Status(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return super.name().toLowerCase();
        }
    }

    /**
     * Each transient field here is a lazy cache over the attribute under the key shown. It fills
     * on the first read, and a null attribute is looked up again on every call. The setter writes
     * the attribute first and then the cache, so a later read returns the new value without
     * another lookup.
     */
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
    private transient String shortTitle;
    public String getShortTitle() {
        if (shortTitle == null) {
            shortTitle = getAttribute("short_title");
        }
        return shortTitle;
    }
    public void setShortTitle(String shortTitle) {
        setAttribute("short_title", shortTitle);
        this.shortTitle = shortTitle;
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
    private transient String reedemInfo;
    public String getReedemInfo() {
        if (reedemInfo == null) {
            reedemInfo = getAttribute("reedem_info");
        }
        return reedemInfo;
    }
    public void setReedemInfo(String reedemInfo) {
        setAttribute("reedem_info", reedemInfo);
        this.reedemInfo = reedemInfo;
    }
    /**
     * When the code_enabled attribute is missing, false is cached, so this never returns null
     * after a read. A later setIsCodeEnabled(null) clears the cache, and the next read falls back
     * to false again.
     */
    private transient Boolean isCodeEnabled;
    public Boolean isCodeEnabled() {
        if (isCodeEnabled == null) {
            isCodeEnabled = getAttributeBoolean("code_enabled");
            if (isCodeEnabled == null) {
                isCodeEnabled = false;
            }
        }
        return isCodeEnabled;
    }
    public void setIsCodeEnabled(Boolean isCodeEnabled) {
        setAttributeBoolean("code_enabled", isCodeEnabled);
        this.isCodeEnabled = isCodeEnabled;
    }
    private transient Date startTime;
    public Date getStartTime() {
        if (startTime == null) {
            startTime = getAttributeDate("start_time");
        }
        return startTime;
    }
    public void setStartTime(Date startTime) {
        setAttributeDate("start_time", startTime);
        this.startTime = startTime;
    }
    private transient Date endTime;
    public Date getEndTime() {
        if (endTime == null) {
            endTime = getAttributeDate("end_time");
        }
        return endTime;
    }
    public void setEndTime(Date endTime) {
        setAttributeDate("end_time", endTime);
        this.endTime = endTime;
    }
    /**
     * The gift code lives under the attribute key "product_code", not "code".
     */
    private transient String code;
    public String getCode() {
        if (code == null) {
            code = getAttribute("product_code");
        }
        return code;
    }
    public void setCode(String code) {
        setAttribute("product_code", code);
        this.code = code;
    }
    private transient String contactMessage;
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
    private transient String contactWhatsapp;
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
    private transient String contactPhone;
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
    private transient String contactEmail;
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
    private transient String chestDescription;
    public String getChestDescription() {
        if (chestDescription == null) {
            chestDescription = getAttribute("chest_description");
        }
        return chestDescription;
    }
    public void setChestDescription(String chestDescription) {
        setAttribute("chest_description", chestDescription);
        this.chestDescription = chestDescription;
    }
    private transient Double chestAmount;
    public Double getChestAmount() {
        if (chestAmount == null) {
            chestAmount = getAttributeDouble("chest_amount");
        }
        return chestAmount;
    }
    public void setChestAmount(Double chestAmount) {
        setAttributeDouble("chest_amount", chestAmount);
        this.chestAmount = chestAmount;
    }

    /**
     * Held only in memory: transient and not backed by an attribute, so it must be set again after
     * each deserialization.
     */
    private transient Game game;
    public Game getGame() {
        return game;
    }
    public void setGame(Game game) {
        this.game = game;
    }

    protected Advertiser advertiser;
    public Advertiser getAdvertiser() {
        return advertiser;
    }
    public void setAdvertiser(Advertiser advertiser) {
        this.advertiser = advertiser;
    }

    protected Location[] locations;
    public Location[] getLocations() {
        return locations;
    }
    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    protected Friends friends;
    public Friends getFriends() {
        return friends;
    }
    public void setFriends(Friends friends) {
        this.friends = friends;
    }

    /**
     * How long has it to open Gift, in minutes
     */
    protected Integer duration;
    /**
     * getTime unboxes this value, so it must be non-null whenever a start date is stored in the
     * session for this gift.
     */
    public Integer getDuration() {
        return duration;
    }
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    protected Status status;
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Read from and written to the JSON key "id_queue".
     */
    @SerializedName("id_queue")
    protected Long idQueue;
    public Long getIdQueue() {
        return idQueue;
    }
    public void setIdQueue(Long idQueue) {
        this.idQueue = idQueue;
    }

    private Type type;
    public Type getType() {
        return type;
    }
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Null-safe: returns null when there is no Friends object as well as when no redeemer is set.
     */
    public User getFriendRedeemer() {
        return friends == null ? null : friends.getRedeemer();
    }

    public User getFriendOrigin() {
        return friends == null ? null : friends.getOrigin();
    }

    /**
     * Returns the milliseconds left. The start date is looked up under GiftCurrentDate + "." + id,
     * so each gift has its own entry, and a missing entry means 0. The minute-to-millisecond
     * product is int arithmetic before it is added to the long, so it stays exact up to 35791
     * minutes. Example: with a 30 minute duration the deadline is start + 1,800,000 ms, and at 20
     * minutes in this returns 600,000.
     */
    public long getTime() {
        Date date = AppSession.getDate(AppSession.Key.GiftCurrentDate + "." + getId());
        if (date == null) return 0;

        long now = System.currentTimeMillis();
        long deadline = date.getTime() + (getDuration() * 60 * 1000);
        // Time past the deadline is reported as 0, never as a negative value.
        if (now >= deadline) {
            return 0;
        }

        return deadline - now;
    }

    /**
     * Checks run in order. A coin chest is always active. Any other gift needs a code, and its
     * status must be missing or SENT. After that, FOREVER passes without a time check. Example: a
     * FOR_TIME gift with a code, status SENT and 5 minutes left is active, but with status
     * REDEEMED it is not.
     */
    public boolean isActive() {
        if (Type.COIN_CHEST.equals(getType())) return true;
        if (getCode() == null) return false;
        if (getStatus() != null && !Status.SENT.equals(getStatus())) return false;
        // FOREVER gifts are active regardless of time, and getTime is only evaluated for other
        // types, which need time remaining.
        return Type.FOREVER.equals(getType()) || getTime() > 0;
    }

    public boolean hasFriends() {
        return getFriends() != null;
    }

    public boolean hasLocations() {
        Location[] locations = getLocations();
        return locations != null && locations.length > 0;
    }

    /**
     * Only the phone number counts; a gift with just an email or WhatsApp contact returns false.
     */
    public boolean hasContact() {
        return getContactPhone() != null;
    }

    /**
     * Both the code_enabled flag and a non-null product code are required.
     */
    public boolean hasCode() {
        return isCodeEnabled() && getCode() != null;
    }

}
