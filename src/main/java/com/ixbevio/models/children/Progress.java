/*
 * Holds a balance and a goal as boxed Doubles. Only the balance has a setter, and either value may
 * be null when unset.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

/**
 * Fields:
 * - balance
 * - goal
 */
public class Progress extends BaseModel {
    private Double balance;
    private Double goal;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getGoal() {
        return goal;
    }
}
