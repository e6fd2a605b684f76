/*
 * Sections of a benefit congratulation screen; each type code equals the constant's declaration
 * position, from 0 through 11.
 */
package com.ixbevio.models.enums;

public enum BenefitCongratulationDetail {
    HEADER(0),
    CODE(1),
    REDEEM(2),
    MAP(3),
    DONATE(4),
    AVAILABILITY(5),
    FRIENDS(6),
    LEGAL(7),
    SAVINGS(8),
    CONFIRM(9),
    BALANCE_INSUFFICIENT(10),
    REDEEMERS(11);

    private final int type;

    BenefitCongratulationDetail(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
