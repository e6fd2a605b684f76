/*
 * Pairs a campaign, a story and a wallet, with has() reporting whether a campaign or a story is
 * present.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

public class CampaignAdvertiser extends BaseModel {
    private Story story;
    private Wallet wallet;
    private Campaign campaign;

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public Story getStory() {
        return story;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public boolean has() {
        return campaign != null || story != null;
    }

    /**
     * Equality ignores the wallet. With a campaign, only the campaigns are compared. With no
     * campaign but a story, the other side needs an equal story. With neither, the other side must
     * also have neither.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CampaignAdvertiser)) {
            return false;
        }
        CampaignAdvertiser other = (CampaignAdvertiser) o;
        return campaign == null
                ? (story == null
                ? (other.story == null && other.campaign == null)
                : (other.story != null && story.equals(other.story)))
                : campaign.equals(other.campaign);
    }

}
