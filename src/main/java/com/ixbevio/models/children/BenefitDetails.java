package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

/**
 * A benefit and the amount the user spent on it.
 */
public class BenefitDetails extends BaseModel {
    private Benefit benefit;
    private Double amount;

    public Benefit getBenefit() {
        return benefit;
    }

    public Double getAmount() {
        return amount;
    }
}
