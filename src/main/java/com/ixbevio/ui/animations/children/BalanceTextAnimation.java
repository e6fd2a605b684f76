/*
 * Counts a TextView between two balances, formatting each frame with
 * NumberUtils.formatBalanceWithoutCurrency. Null bounds throw on floatValue().
 */
package com.ixbevio.ui.animations.children;

import android.widget.TextView;

import com.ixbevio.utils.NumberUtils;

public class BalanceTextAnimation extends NumberTextAnimation {
    public BalanceTextAnimation(TextView textView, Double from, Double to) {
        super(textView, from.floatValue(), to.floatValue());
    }

    @Override
    protected CharSequence parseValue(float value) {
        return NumberUtils.formatBalanceWithoutCurrency(Double.valueOf(value));
    }
}
