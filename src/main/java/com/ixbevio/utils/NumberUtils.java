/*
 * Formats money amounts and counters as display strings and hands out random numbers. Every
 * balance formatter goes through the two-decimal PRECISION pattern and can put a currency symbol
 * in front. currencySymbol picks that symbol at each call from the demo-coins session setting. The
 * short and human forms start from that full form and either trim it or abbreviate it with K or M.
 */
package com.ixbevio.utils;

import com.ixbevio.app.utils.AppSession;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Random;

public abstract class NumberUtils {
    private final static Random RANDOM = new Random();

    /**
     * Grouped thousands and exactly two decimals, with DecimalFormat's default half-even rounding,
     * so 1234.5 gives "1,234.50"; the grouping and decimal characters come from the default
     * locale.
     */
    public final static DecimalFormat PRECISION    = new DecimalFormat("#,##0.00");

    public static String format(Double input) {
        return format(input, PRECISION);
    }

    public static String format(Double input, String format) {
        return format(input, new DecimalFormat(format));
    }

    /**
     * A null input reaches DecimalFormat.format(Object), which throws IllegalArgumentException
     * rather than printing anything.
     */
    public static String format(Double input, DecimalFormat format) {
        return format.format(input);
    }

    public static String formatCauseAmount(Double amount){
        // The whole-number pattern rounds cents away half-even, so 1500.5 gives "AR$ 1,500" when
        // the demo setting is off.
        return currencySymbol()+" "+format(amount, "#,##0");
    }

    public static String formatBalanceWithoutCurrency(Double balance) {
        return formatBalance(balance, null);
    }

    public static String formatBalance(Double balance) {
        return formatBalance(balance, currencySymbol());
    }

    /**
     * A null symbol returns the bare number; otherwise the symbol and one space come before it.
     */
    public static String formatBalance(Double balance, String symbol) {
        String amount = format(balance, PRECISION);
        return (symbol == null)
                ? amount
                : symbol + " " + amount;
    }

    public static String formatBalanceHuman(Double balance) {
        return formatBalanceHuman(balance, currencySymbol());
    }

    public static String formatBalanceHuman(Double balance, String symbol) {
        String amount = null;

        // The thresholds are strict, so exactly 1000 is not abbreviated and goes to
        // formatBalanceShort as "1,000". 1500 becomes "1K" and 2,750,000 becomes "2M", because
        // intValue and integer division both truncate. Negatives keep their sign, so -1500 gives
        // "-1K".
        if (Math.abs(balance / 1000000) > 1)
            amount = String.valueOf(balance.intValue() / 1000000) + "M";
        else if (Math.abs(balance / 1000) > 1)
            amount = String.valueOf(balance.intValue() / 1000) + "K";

        return (amount == null)
            ? formatBalanceShort(balance, symbol)
            : (symbol == null)
                ? amount
                : symbol + " " + amount;
    }

    public static String formatBalanceShort(Double balance) {
        return formatBalanceShort(balance, currencySymbol());
    }

    public static String formatBalanceShort(Double balance, String symbol) {
        String amount = formatBalance(balance, symbol);
        // Drops the last three characters, which under PRECISION are the decimal separator and two
        // digits, so "AR$ 1,234.56" becomes "AR$ 1,234". The value was already rounded to cents,
        // so 12.999 gives "13.00" and then "13".
        return amount.substring(0, amount.length()-3);
    }

    public static String formatExperience(Long experience, Long maxExperience) {
        return experience + "/" + maxExperience;
    }

    /**
     * The ISO 4217 code of the peso that currencySymbolLocale shows as AR$; the demo coins are a
     * display setting and have no code of their own.
     */
    public static Currency currency(){
        return Currency.getInstance("ARS");
    }

    public static String currencySymbol() {
        // The setting is read from AppSession on every call and counts as false when absent, so a
        // change shows up at once in all three symbol methods.
        return  AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, Boolean.FALSE)
                ? "\u2011ME"
                : currencySymbolLocale();
    }

    public static String currencySymbolSimple() {
        return AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, Boolean.FALSE)
                ? "\u2011"
                : currencySymbolLocaleSimple();
    }

    public static String currencySymbolCommon() {
        return AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, Boolean.FALSE)
                ? "UME"
                : currencySymbolLocaleSimple();
    }

    /**
     * Get random number 0 to MAX_VALUE
     */
    public static int nextInt(){
        // Integer.MAX_VALUE itself is never returned because the upper bound is exclusive.
        return nextInt(0, Integer.MAX_VALUE);
    }

    /**
     * Get random number from min (inclusive) to max (exclusive)
     */
    public static int nextInt(int min, int max){
        // Equal bounds return min directly because Random.nextInt needs a positive bound. If max
        // is below min, or the span overflows int, max - min is not positive and Random.nextInt
        // throws IllegalArgumentException.
        if (min == max)
            return min;

        return min + RANDOM.nextInt(max - min);
    }

    /**
     * Get random double number 0 to 1
     */
    public static double nextDouble(){
        return RANDOM.nextDouble();
    }

    public static String currencySymbolLocale() {
        return "AR$";
    }

    public static String currencySymbolLocaleSimple() {
        return "$";
    }
}
