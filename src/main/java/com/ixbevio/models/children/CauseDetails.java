package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

/**
 * An NGO and the amount the user donated to it.
 */
public class CauseDetails extends BaseModel {
    private NGO ngo;
    private Double amount;

    public NGO getNgo() {
        return ngo;
    }

    public Double getAmount() {
        return amount;
    }
}
