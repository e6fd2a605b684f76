/*
 * Sections of a gift screen; type codes run from 0 to 7, following declaration order.
 */
package com.ixbevio.models.enums;

public enum GiftDetail {
    HEADER(0),
    TIME(1),
    CODE(2),
    FRIEND(3),
    FRIENDS(4),
    MAP(5),
    CONTACT(6),
    SUPPORT(7);

    private final int type;

    GiftDetail(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
