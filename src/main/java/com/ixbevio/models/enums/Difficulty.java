/*
 * Win odds per difficulty: isWin holds when NumberUtils.nextDouble() is below the constant's
 * threshold, such as 0.5 for EASY.
 */
package com.ixbevio.models.enums;

import com.ixbevio.utils.NumberUtils;

public enum Difficulty {
    CRAZY(0.05),
    HARD(0.1),
    NORMAL(0.2),
    EASY(0.5);

    private double variable;

    Difficulty(double variable) {
        this.variable = variable;
    }

    public boolean isWin() {
        return NumberUtils.nextDouble() < this.variable;
    }
}
