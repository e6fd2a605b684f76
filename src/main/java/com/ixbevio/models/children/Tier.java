/*
 * Reward tier model. Its texts, redemption steps, button labels, code, URL, savings and expiry
 * come from the attribute store with lazy caching. Active, description, amount, locations and
 * redeemer count are plain fields. getType turns the stored type text into an enum and defaults to
 * FORM. isAvailable compares the user's wallet balance with the amount, except for discount tiers,
 * which are always available.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseAttributableModel;

import java.util.Date;

/**
 * Fields:
 * - expiration_date
 * - locations[]
 * - amount
 * - total_redemerrs_users
 */
public class Tier extends BaseAttributableModel {

    /**
     * toString gives the lowercase name, which is the form setType writes to the "type" attribute;
     * getType uppercases it to map back.
     */
    public enum Type {
        FORM,
        DISCOUNT,
        CUPONSTAR,
        FIXED_CODE;

        @Override
        public String toString() {
            return super.name().toLowerCase();
        }
    }

    /**
     * The action text is stored under the attribute key "title".
     */
    private transient String action;
    public String getAction() {
        if (action == null) {
            action = getAttribute("title");
        }
        return action;
    }
    public void setAction(String action) {
        setAttribute("title", action);
        this.action = action;
    }

    private transient String condition;
    public String getCondition() {
        if (condition == null) {
            condition = getAttribute("condition");
        }
        return condition;
    }
    public void setCondition(String condition) {
        setAttribute("condition", condition);
        this.condition = condition;
    }

    private transient String tierDescription;
    public String getTierDescription() {
        if (tierDescription == null) {
            tierDescription = getAttribute("description");
        }
        return tierDescription;
    }
    public void setTierDescription(String tierDescription) {
        setAttribute("description", tierDescription);
        this.tierDescription = tierDescription;
    }

    private transient String availability;
    public String getAvailability() {
        if (availability == null) {
            availability = getAttribute("availability");
        }
        return availability;
    }
    public void setAvailability(String availability) {
        setAttribute("availability", availability);
        this.availability = availability;
    }

    /**
     * This key uses hyphens, unlike the other keys, which use underscores or dots.
     */
    private transient String howToRedeem;
    public String getHowToRedeem() {
        if (howToRedeem == null) {
            howToRedeem = getAttribute("how-to-redeem");
        }
        return howToRedeem;
    }
    public void setHowToRedeem(String howToRedeem) {
        setAttribute("how-to-redeem", howToRedeem);
        this.howToRedeem = howToRedeem;
    }

    /**
     * The button texts use dotted keys ("buton.top_text", "buton.primary_text",
     * "buton.bottom_text"); setButon writes the top text.
     */
    private transient String butonTopText;
    public String getButonTopText() {
        if (butonTopText == null) {
            butonTopText = getAttribute("buton.top_text");
        }
        return butonTopText;
    }
    public void setButon(String butonTopText) {
        setAttribute("buton.top_text", butonTopText);
        this.butonTopText = butonTopText;
    }

    private transient String butonPrimaryText;
    public String getButonPrimaryText() {
        if (butonPrimaryText == null) {
            butonPrimaryText = getAttribute("buton.primary_text");
        }
        return butonPrimaryText;
    }
    public void setButonPrimaryText(String butonPrimaryText) {
        setAttribute("buton.primary_text", butonPrimaryText);
        this.butonPrimaryText = butonPrimaryText;
    }

    private transient String butonBottomText;
    public String getButonBottomText() {
        if (butonBottomText == null) {
            butonBottomText = getAttribute("buton.bottom_text");
        }
        return butonBottomText;
    }
    public void setButonBottomText(String butonBottomText) {
        setAttribute("buton.bottom_text", butonBottomText);
        this.butonBottomText = butonBottomText;
    }

    private transient Date expirationDate;
    public Date getExpirationDate() {
        if (expirationDate == null) {
            expirationDate = getAttributeDate("expiration_date");
        }
        return expirationDate;
    }
    public void setExpirationDate(Date expirationDate) {
        setAttributeDate("expiration_date", expirationDate);
        this.expirationDate = expirationDate;
    }

    private transient String cuponstarId;
    public String getCuponstarId() {
        if (cuponstarId == null) {
            cuponstarId = getAttribute("cuponstar.id");
        }
        return cuponstarId;
    }
    public void setCuponstarId(String cuponstarId) {
        setAttribute("cuponstar.id", cuponstarId);
        this.cuponstarId = cuponstarId;
    }

    /**
     * An array attribute. isPerStep and getStep1ProductCoverURLFirst depend on it being non-empty.
     */
    private transient String[] step1ProductCoverURL;
    public String[] getStep1ProductCoverURL() {
        if (step1ProductCoverURL == null) {
            step1ProductCoverURL = getAttributeArray("step1.product.cover.url");
        }
        return step1ProductCoverURL;
    }
    public void setStep1ProductCoverURL(String[] step1ProductCoverURL) {
        setAttributeArray("step1.product.cover.url", step1ProductCoverURL);
        this.step1ProductCoverURL = step1ProductCoverURL;
    }

    private transient String step2Title;
    public String getStep2Title() {
        if (step2Title == null) {
            step2Title = getAttribute("step2.title");
        }
        return step2Title;
    }
    public void setStep2Title(String step2Title) {
        setAttribute("step2.title", step2Title);
        this.step2Title = step2Title;
    }

    private transient String step2Subtitle;
    public String getStep2Subtitle() {
        if (step2Subtitle == null) {
            step2Subtitle = getAttribute("step2.subtitle");
        }
        return step2Subtitle;
    }
    public void setStep2Subtitle(String step2Subtitle) {
        setAttribute("step2.subtitle", step2Subtitle);
        this.step2Subtitle = step2Subtitle;
    }

    /**
     * The image is stored under the attribute key "cover_picture".
     */
    private transient String image;
    public String getImage() {
        if (image == null) {
            image = getAttribute("cover_picture");
        }
        return image;
    }
    public void setImage(String image) {
        setAttribute("cover_picture", image);
        this.image = image;
    }

    private transient Double savings;
    public Double getSavings() {
        if (savings == null) {
            savings = getAttributeDouble("savings");
        }
        return savings;
    }
    public void setSavings(Double savings) {
        setAttributeDouble("savings", savings);
        this.savings = savings;
    }

    private transient String legal;
    public String getLegal() {
        if (legal == null) {
            legal = getAttribute("legal");
        }
        return legal;
    }
    public void setLegal(String legal) {
        setAttribute("legal", legal);
        this.legal = legal;
    }

    /**
     * A missing attribute defaults to FORM. Other values are uppercased before Enum.valueOf, so
     * "fixed_code" becomes FIXED_CODE. An unknown name throws IllegalArgumentException, and the
     * failed read is not cached.
     */
    private transient Type type;
    public Type getType() {
        if (type == null) {
            String typeName = getAttribute("type");
            if (typeName == null) typeName = Type.FORM.toString();
            type = Type.valueOf(typeName.toUpperCase());
        }
        return type;
    }
    /**
     * The argument must be non-null, since toString is called on it.
     */
    public void setType(Type type) {
        setAttribute("type", type.toString());
        this.type = type;
    }

    private transient String code;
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

    private transient String url;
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

    private String description;
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The amount of balance this tier needs; isAvailable compares it with the user's wallet
     * balance.
     */
    private Double amount;
    public Double getAmount() {
        return amount;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    private Location[] locations;
    public Location[] getLocations() {
        return locations;
    }
    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    private Long totalRedeemersUsers;
    public Long getTotalRedeemersUsers() {
        return totalRedeemersUsers;
    }
    public void setTotalRedeemersUsers(Long totalRedeemersUsers) {
        this.totalRedeemersUsers = totalRedeemersUsers;
    }

    /**
     * DISCOUNT tiers are available even without a user. Other tiers need a user with a wallet and
     * a balance. A compareTo result above -1 means the balance is at least the amount, so a
     * balance of 50 against an amount of 50 passes and 49.5 fails.
     */
    public boolean isAvailable(User user) {
        if (Type.DISCOUNT.equals(getType())) return true;
        if (user == null || user.getWallet() == null) return false;

        Wallet userWallet = user.getWallet();
        if (userWallet.getBalance() == null) return false;

        return userWallet.getBalance().compareTo(this.amount) > -1;
    }

    /**
     * A missing count counts as no redeemers.
     */
    public boolean hasRedeemers() {
        Long totalRedeemersUsers = getTotalRedeemersUsers();
        return totalRedeemersUsers != null && totalRedeemersUsers > 0;
    }

    public boolean hasLocations() {
        Location[] locations = getLocations();
        return locations != null && locations.length > 0;
    }

    /**
     * A tier counts as a step flow only when its step1 cover URL array has at least one entry.
     */
    public boolean isPerStep() {
        String[] step1ProductCoverURL = getStep1ProductCoverURL();
        return step1ProductCoverURL != null && step1ProductCoverURL.length > 0;
    }

    /**
     * Returns the first step1 cover URL, or null for tiers that are not step flows, so the array
     * index is never out of range.
     */
    public String getStep1ProductCoverURLFirst() {
        if (!isPerStep()) return null;
        return getStep1ProductCoverURL()[0];
    }

}
