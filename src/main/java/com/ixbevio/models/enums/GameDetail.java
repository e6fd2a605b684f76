/*
 * Sections of a game screen, with type codes 0 to 3 in declaration order.
 */
package com.ixbevio.models.enums;

public enum GameDetail {
    HEADER(0),
    ACTION(1),
    CONTACT(2),
    MAP(3);

    private final int type;

    GameDetail(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
