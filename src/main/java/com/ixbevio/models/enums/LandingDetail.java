/*
 * Sections of a landing screen, with type codes 0 to 2 in declaration order.
 */
package com.ixbevio.models.enums;

public enum LandingDetail {
    HEADER(0),
    ACTION(1),
    SUCCESS(2);

    private final int type;

    LandingDetail(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
