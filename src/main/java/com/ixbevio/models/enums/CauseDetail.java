/*
 * Sections of a cause screen; type codes run from 0 to 4 in declaration order, matching each
 * ordinal.
 */
package com.ixbevio.models.enums;

public enum CauseDetail {
    HEADER(0),
    HEADER_LIMITED(1),
    DESCRIPTION(2),
    BALANCE_INSUFFICIENT(3),
    HELPERS(4);

    private final int type;

    CauseDetail(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
