/*
 * Holds a user profile as parsed by Gson, combining plain serialized fields with personal data
 * kept in the attribute store inherited from BaseAttributableModel. The personal-data getters read
 * that store lazily and cache the value in a transient field, while the matching setters write to
 * both the store and the cache. Most other accessors return defaults instead of null: false for
 * flags, zero for totals and Level.EMPTY for the level. Helper methods derive name parts, a level
 * check, and active flags and sums over the cause and benefit arrays.
 */
package com.ixbevio.models.children;

import com.google.gson.annotations.SerializedName;
import com.ixbevio.models.parents.BaseAttributableModel;

public class User extends BaseAttributableModel {
    /**
     * Transient, so Gson neither writes nor reads these six fields; the values live in the
     * attribute store under keys with the same names, and these fields only cache them.
     */
    private transient String name;
    private transient String email;
    private transient String phone;
    private transient String gender;
    private transient String birthday;
    private transient String avatar;
    private Long loginType;
    private Wallet wallet;
    private Device device;
    private String token;
    private String code;
    private Long referrer;
    @SerializedName("id_gift")
    private Long idGift;
    @SerializedName("is_new")
    private Boolean isNew;
    @SerializedName("signin_bonus")
    private Boolean signinBonus;
    private Boolean follow;
    private Level level;
    private Achievement[] achievements;
    private CauseDetails[] causes;
    private BenefitDetails[] benefits;
    private Long totalFriends;
    private Long totalFollowers;
    private Long totalFollowings;

    public User() {
    }

    /**
     * Sets only the inherited id; every other field stays null until it is set or parsed.
     */
    public User(Long id) {
        this.id = id;
    }

    public String getName() {
        // The store is read only while the cache is null, so once a non-null value is cached,
        // changes made to the store without setName are not seen here; a null attribute is looked
        // up again on each call.
        if (name == null) name = getAttribute("name");
        return name;
    }

    public void setName(String name) {
        // Writes the store first and then the cache, keeping both in step; the other personal-data
        // setters below follow the same pattern.
        setAttribute("name", name);
        this.name = name;
    }

    public String getEmail() {
        if (email == null) email = getAttribute("email");
        return email;
    }

    public void setEmail(String email) {
        setAttribute("email", email);
        this.email = email;
    }

    public String getPhone() {
        if (phone == null) phone = getAttribute("phone");
        return phone;
    }

    public void setPhone(String phone) {
        setAttribute("phone", phone);
        this.phone = phone;
    }

    public String getGender() {
        if (gender == null) gender = getAttribute("gender");
        return gender;
    }

    public void setGender(String gender) {
        setAttribute("gender", gender);
        this.gender = gender;
    }

    public String getBirthday() {
        if (birthday == null) birthday = getAttribute("birthday");
        return birthday;
    }

    public void setBirthday(String birthday) {
        setAttribute("birthday", birthday);
        this.birthday = birthday;
    }

    public String getAvatar() {
        if (this.avatar == null) this.avatar = getAttribute("avatar");
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        setAttribute("avatar", avatar);
        this.avatar = avatar;
    }

    public Long getLoginType() {
        return loginType;
    }

    public void setLoginType(Long loginType) {
        this.loginType = loginType;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getReferrer() {
        return referrer;
    }

    public void setReferrer(Long referrer) {
        this.referrer = referrer;
    }

    public Long getIdGift() {
        return idGift;
    }

    public void setIdGift(Long idGift) {
        this.idGift = idGift;
    }

    public Boolean isNew() {
        // A flag missing from the payload reads as false, so callers never unbox null;
        // getSigninBonus and isFollow do the same.
        return isNew != null ? isNew : Boolean.FALSE;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Boolean getSigninBonus() {
        return signinBonus != null ? signinBonus : Boolean.FALSE;
    }

    public void setSigninBonus(Boolean signinBonus) {
        this.signinBonus = signinBonus;
    }

    public Boolean isFollow() {
        return follow != null ? follow : Boolean.FALSE;
    }

    public void setFollow(Boolean follow) {
        this.follow = follow;
    }

    public Level getLevel() {
        // Falls back to the shared Level.EMPTY when no level was set, so callers always get a
        // Level object.
        return level != null ? level : Level.EMPTY;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Achievement[] getAchievements() {
        return achievements;
    }

    public void setAchievements(Achievement[] achievements) {
        this.achievements = achievements;
    }

    public CauseDetails[] getCauses() {
        return causes;
    }

    public void setCauses(CauseDetails[] causes) {
        this.causes = causes;
    }

    public BenefitDetails[] getBenefits() {
        return benefits;
    }

    public void setBenefits(BenefitDetails[] benefits) {
        this.benefits = benefits;
    }

    public Long getTotalFriends() {
        // Null totals read as 0L; all three total getters follow this pattern.
        return totalFriends == null ? 0L : totalFriends;
    }

    public void setTotalFriends(Long totalFriends) {
        this.totalFriends = totalFriends;
    }

    public Long getTotalFollowers() {
        return totalFollowers == null ? 0L : totalFollowers;
    }

    public void setTotalFollowers(Long totalFollowers) {
        this.totalFollowers = totalFollowers;
    }

    public Long getTotalFollowings() {
        return totalFollowings == null ? 0L : totalFollowings;
    }

    public void setTotalFollowings(Long totalFollowings) {
        this.totalFollowings = totalFollowings;
    }

    public boolean isLevel(Long level) {
        // A null threshold means 1, and both sides are compared as int values: a user whose level
        // id is 3 passes isLevel(2) and isLevel(null) but not isLevel(4).
        level = level != null ? level : 1L;
        return getLevel().getId().intValue() >= level.intValue();
    }

    /**
     * The email argument is only a fallback, returned when no name is known; otherwise the first
     * space-separated word is returned, so "Ana Maria Lopez" gives "Ana".
     */
    public String getFirstName(String email) {
        String name = getName();
        if (name == null) return email;
        String[] names = name.split(" ");
        return names[0];
    }

    public String getLastName(String email) {
        String name = getName();
        if (name == null) return email;
        String[] names = name.split(" ");
        // Needs at least two words and takes the last one, so "Ana Maria Lopez" gives "Lopez",
        // while a one-word name falls back to the email argument.
        if (names.length > 1) return names[names.length - 1];
        else return email;
    }

    /**
     * Goes through getLevel, so a user without a level adds to the Level.EMPTY fallback that
     * callers such as ProfileHubView read.
     */
    public boolean addExperience(long quantity) {
        return getLevel().addExperience(quantity);
    }

    public boolean hasCausesActives() {
        boolean actives = false;
        // Null or empty arrays give false; otherwise the loop stops at the first cause whose NGO
        // reports active, and hasBenefitsActives mirrors this using each benefit's own active
        // flag.
        if (causes != null && causes.length != 0)
            for (CauseDetails cause : causes)
                if (cause.getNgo().isActive()) {
                    actives = true;
                    break;
                }
        return actives;
    }

    public Double getCausesAmount() {
        double amount = 0;
        // Sums every cause amount whatever the NGO's active state, returning 0.0 for a null or
        // empty array; getBenefitsAmount works the same way.
        if (causes != null && causes.length != 0)
            for (CauseDetails cause : causes) amount += cause.getAmount();
        return amount;
    }

    public boolean hasBenefitsActives() {
        boolean actives = false;
        if (benefits != null && benefits.length != 0)
            for (BenefitDetails benefit : benefits)
                if (benefit.getBenefit().isActive()) {
                    actives = true;
                    break;
                }
        return actives;
    }

    public Double getBenefitsAmount() {
        double amount = 0;
        if (benefits != null && benefits.length != 0)
            for (BenefitDetails benefit : benefits) amount += benefit.getAmount();
        return amount;
    }
}
