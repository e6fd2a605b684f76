/*
 * Sections of a campaign lead screen, with type codes 0 to 2 in declaration order.
 */
package com.ixbevio.models.enums;

public enum CampaignLeadDetail {
    HEADER(0),
    CONTACT(1),
    DESCRIPTION(2);

    private final int type;

    CampaignLeadDetail(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
