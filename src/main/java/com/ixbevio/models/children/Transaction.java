package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

import java.util.Date;

/**
 * Only the entity that matches the type is present: campaign, friend, benefit with tier, cause or
 * game.
 */
public class Transaction extends BaseModel {
    private Type type;
    private Double amount;
    private Date date;
    private String code;
    private Campaign campaign;
    private User friend;
    private Benefit benefit;
    private Tier tier;
    private Cause cause;
    private Game game;

    public Type getType() {
        return type;
    }

    public Double getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public User getFriend() {
        return friend;
    }

    public Benefit getBenefit() {
        return benefit;
    }

    public Tier getTier() {
        return tier;
    }

    public Cause getCause() {
        return cause;
    }

    public Game getGame() {
        return game;
    }

    /**
     * The JSON form is the bare id. toString is the constant's name, which resource names and the
     * wallet path use.
     */
    public enum Type {
        CAMPAIGNS(1),
        FRIENDS(2),
        COUPONS(3),
        BENEFITS(4),
        DONATIONS(5);

        private Integer id;

        Type(Integer id) {
            this.id = id;
        }

        public Integer getId() {
            return id;
        }
    }

    /**
     * Derived from the type, never sent.
     */
    public enum Status {
        EARNINGS,
        DEBTS
    }
}
