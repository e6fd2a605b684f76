/*
 * Counts a TextView from one money amount to another, formatting each frame with a currency
 * symbol. The three-argument constructor falls back to NumberUtils.currencySymbol(). The Double
 * bounds are narrowed to float, and a null bound throws on floatValue().
 */
package com.ixbevio.ui.animations.children;

import android.widget.TextView;

import com.ixbevio.utils.NumberUtils;

public class AmountTextAnimation extends NumberTextAnimation {
    private String currencySymbol;

    public AmountTextAnimation(TextView textView, Double from, Double to) {
        this(textView, from, to, NumberUtils.currencySymbol());
    }

    public AmountTextAnimation(TextView textView, Double from, Double to, String currencySymbol) {
        super(textView, from.floatValue(), to.floatValue());

        this.currencySymbol = currencySymbol;
    }

    @Override
    protected CharSequence parseValue(float value) {
        return NumberUtils.formatBalance(Double.valueOf(value), currencySymbol);
    }
}
