/*
 * Holds a wallet's balances and transactions and derives which donation amounts to offer from the
 * current balance, using thresholds from AppConstants.Wallet.
 */
package com.ixbevio.models.children;

import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.parents.BaseModel;

public class Wallet extends BaseModel {
    private Double balance;
    private Double historicalBalance;
    private Transaction[] transactions;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getHistoricalBalance() {
        return historicalBalance;
    }

    public void setHistoricalBalance(Double historicalBalance) {
        this.historicalBalance = historicalBalance;
    }

    public Transaction[] getTransactions() {
        return transactions;
    }

    public void setTransactions(Transaction[] transactions) {
        this.transactions = transactions;
    }

    public Double[] getDonableBalances() {
        Double balance = getBalance();
        // With no balance, or a balance below the minimum, nothing can be donated, and null is
        // returned rather than an empty array.
        if (balance == null) return null;
        if (balance < AppConstants.Wallet.DONABLE_MIN_AMOUNT) return null;
        // Tier bounds are inclusive for the min and mid limits but exclusive for the max limit, so
        // a balance exactly at the max limit takes the extended branch below.
        if (balance <= AppConstants.Wallet.DONABLE_LIMIT_FOR_MIN_AMOUNT)
            return new Double[]{AppConstants.Wallet.DONABLE_MIN_AMOUNT};
        if (balance <= AppConstants.Wallet.DONABLE_LIMIT_FOR_MID_AMOUNT)
            return AppConstants.Wallet.DONABLE_AMOUNTS_FOR_MID;
        if (balance < AppConstants.Wallet.DONABLE_LIMIT_FOR_MAX_AMOUNT)
            return AppConstants.Wallet.DONABLE_AMOUNTS_FOR_MAX;

        // Above the max limit: offer the fixed amounts plus the balance rounded down to tens
        int size = AppConstants.Wallet.DONABLE_AMOUNTS_FOR_MAX.length;
        Double[] donables = new Double[size + 1];
        System.arraycopy(AppConstants.Wallet.DONABLE_AMOUNTS_FOR_MAX, 0, donables, 0, size);
        // Rounds down to a multiple of ten: 137.5 / 10 = 13.75, which floors to 13 and times 10
        // gives 130.
        donables[size] = Math.floor(balance / 10) * 10;
        return donables;
    }
}
