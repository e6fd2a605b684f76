package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

import java.util.Date;

/**
 * The transactions of one date. The array starts empty, so it is never null unless set so.
 */
public class SummaryTransactions extends BaseModel {
    private Date date;
    private Transaction[] transactions = new Transaction[0];

    public SummaryTransactions() {
    }

    public SummaryTransactions(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Transaction[] getTransactions() {
        return transactions;
    }

    public void setTransactions(Transaction[] transactions) {
        this.transactions = transactions;
    }
}
