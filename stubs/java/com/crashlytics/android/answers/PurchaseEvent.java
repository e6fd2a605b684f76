/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemId(String id) {
        return put("itemId", id);
    }

    public PurchaseEvent putItemName(String name) {
        return put("itemName", name);
    }

    public PurchaseEvent putItemType(String type) {
        return put("itemType", type);
    }

    public PurchaseEvent putItemPrice(BigDecimal price) {
        // Kept as given; Answers stores the price as a long in micros.
        return put("itemPrice", price);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
